package au.com.dalrobex.models

/**
 * An entry of the "Links" list the server puts on tickets, zones, vehicles, motorists and parking
 * authorities. No code reads an entry's content (and the backend stand-in always sends an empty
 * list), so none of its keys are kept; Gson skips them.
 */
class Link
