package com.cyvotix.buslocation.response

/**
 * Carries a server result code and the server time as an unparsed string.
 */
data class CommonResponse(val result_code: Int, val server_time: String)
