/*
 * Bundles a CommonResponse with a list of tags.
 */
package com.cyvotix.buslocation.response

data class TagsResponse(val common_response: CommonResponse, val tags: List<Tag>)
