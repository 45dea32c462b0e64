package mt.service.ad

/**
 * A local ad configuration entry handed to IADService.addADConfig.
 */
class ADConfig
