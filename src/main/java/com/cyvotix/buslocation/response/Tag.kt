/*
 * Pairs a tag id with optional text; both fields are mutable.
 */
package com.cyvotix.buslocation.response

data class Tag(var tag_id: String, var optional_text: String)
