package mt.database.entity

/**
 * The order content of a third-party payment, stored as JSON through PayOrderContentConverters.
 */
class ThirdPartyPayOrderContent
