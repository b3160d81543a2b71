package au.com.dalrobex

/**
 * Base of the tab host, MainActivity. What MainActivity and its fragments call on it (sendRequest,
 * setProgressVisibility, isConnectedToNetwork, errorListener, handleError, getScreenName, the
 * toolbar set-up of setContentView) is BaseActivity's, so this layer adds no members of its own.
 */
abstract class PTBaseActivity : BaseActivity()
