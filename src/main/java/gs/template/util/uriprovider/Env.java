package gs.template.util.uriprovider;

/**
 * The server environment the app talks to: test servers (Dev), production (Product) or the production servers'
 * pre-release hosts (ProductPre).
 */
public enum Env {
    Dev,
    Product,
    ProductPre
}
