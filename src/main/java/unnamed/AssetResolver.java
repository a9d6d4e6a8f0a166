/*
 * Only holds the loader it is given; the lookups themselves are done by the loader's
 * lookupKeyForAsset.
 */
package unnamed;

/**
 * Turns a UI asset name into its path in the app's assets through the asset loader; the VLC API
 * keeps one for the app's own assets and one for assets of a package (named "packages/<pkg>/...").
 */
public final class AssetResolver {
    public final AssetLoader loader;

    public AssetResolver(AssetLoader loader) {
        this.loader = loader;
    }
}
