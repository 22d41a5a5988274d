package com.syvitia.sdk.apprating.error

/**
 * Constants of AppRating error code.
 *
 */
interface IGGAppRatingErrorCode {
  companion object {
    /**
     * Unknown error code.
     */
    var APPRATING_ERROR_FOR_UNKNOW: String = "310101"
      /**
       * Private setter, so code outside this companion object can read these codes but never
       * reassign them.
       */
      private set
    /**
     * The error code related to the System network error.
     */
    var APPRATING_ERROR_FOR_SYSTEM_NETWORK: String = "310102"
      private set
    /**
     * The error code related to the backend remote data error.
     */
    var APPRATING_ERROR_FOR_REMOTE_DATA: String = "310103"
      private set
  }
}
