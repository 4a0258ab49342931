// Stand-in for Minecraft's Util (class_156): there is no file browser here, so open says what it would open.
package net.minecraft;

import java.io.File;

public class class_156 {
    /** getOperatingSystem */
    public static class_158 method_668() {
        // Always this one value, whatever the host system.
        return class_158.field_1135;
    }

    /** Util.OperatingSystem */
    public enum class_158 {
        field_1135;

        /** open */
        public void method_672(File file) {
            System.out.println("Would open folder: " + file.getAbsolutePath());
        }
    }
}
