package gs.template.edit.videoeditor.pojo;

/**
 * Share target of a ShareRequest / share item; None when no platform is chosen.
 */
public enum PlatformDef {
    None,
    Facebook,
    Instagram,
    WhatsApp,
    Messanger,
    COPY_URL,
    SystemShare
}
