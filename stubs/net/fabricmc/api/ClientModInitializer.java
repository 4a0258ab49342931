// Stand-in for Fabric Loader's ClientModInitializer, written for this project; not Fabric's code.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
