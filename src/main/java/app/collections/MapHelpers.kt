/*
 * Builds read-only maps from pairs: mapOfPairs presizes a LinkedHashMap with expandCapacity, fills
 * it through toMapTo and putAllPairs, and returns the shared EmptyMap when there are no pairs.
 */
package app.collections

fun expandCapacity(i: Int): Int {
	// Below 3 it adds one, below 1073741824 it adds a third (6 gives 8), and otherwise it returns
	// Int.MAX_VALUE; the middle branch stays under that limit, so it cannot overflow.
	return if (i < 3) {
		i + 1
	} else if (i < 1073741824) {
		i + i / 3
	} else {
		2147483647
	}
}

fun <K, V> emptyMap(): Map<K, V> {
	@Suppress("UNCHECKED_CAST")
	return EmptyMap as Map<K, V>
}

fun <K, V> mapOfPairs(vararg pairs: Pair<K, V>): Map<K, V> {
	// Pairs are put in order, so a repeated key keeps its last value.
	if (pairs.size > 0) return pairs.toMapTo(LinkedHashMap(expandCapacity(pairs.size)))
	return emptyMap()
}

fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMapTo(destination: M): M {
	destination.putAllPairs(this)
	return destination
}

fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
	for ((key, value) in pairs) {
		put(key, value)
	}
}

/**
 * The one empty read-only map that emptyMap returns, whatever its key and value types.
 */
object EmptyMap : Map<Any?, Nothing> {
	override val size: Int get() = 0
	override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
	override val keys: Set<Any?> get() = emptySet()
	override val values: Collection<Nothing> get() = emptyList()
	override fun isEmpty(): Boolean = true
	override fun containsKey(key: Any?): Boolean = false
	override fun containsValue(value: Nothing): Boolean = false
	override fun get(key: Any?): Nothing? = null
	/**
	 * Equal to any empty Map and hashing to 0, which is what an empty map with no entry hashes
	 * sums to.
	 */
	override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
	override fun hashCode(): Int = 0
	override fun toString(): String = "{}"
}
