package app.collections

/**
 * The index of the first element equal to value, or -1 when the array holds none.
 */
fun IntArray.indexOfValue(value: Int): Int {
    for (index in indices) {
        if (this[index] == value) return index
    }
    return -1
}
