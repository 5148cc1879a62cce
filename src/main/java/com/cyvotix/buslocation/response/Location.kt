package com.cyvotix.buslocation.response

/**
 * One location record: a receiver id, a numeric time and a tag id.
 */
data class Location(val receiver_unique_id: String, val time: Long, val tag_id: String)
