package gs.template.common.calendar

/**
 * Event: the user is leaving the app from the main screen.
 */
class ApplicationWillExit
