package gs.template.share.config

/**
 * Encoder settings of the "sdk_encode_param" config (read with Gson): codec level and the
 * maximum bitrate in kbps.
 */
class EncodeParamConfig {
    var codecLevel: Int = 22
    var maxBitrate: Int = 2500
}
