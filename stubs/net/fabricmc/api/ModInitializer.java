// Stand-in for Fabric Loader's ModInitializer, not the real loader: standin.Loader calls it.
package net.fabricmc.api;

/** A mod's main entrypoint, named under "main" in its fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
