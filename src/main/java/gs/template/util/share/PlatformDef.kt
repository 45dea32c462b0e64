package gs.template.util.share

/**
 * Share targets. The ordinals are stored (ShareAccessHistory): append new entries only.
 */
enum class PlatformDef {
    None, WhatsApp, Facebook, Instagram, Messanger, COPY_URL, SystemShare
}
