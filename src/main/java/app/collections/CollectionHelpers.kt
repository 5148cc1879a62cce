/*
 * Small collection helpers built on the standard library: copying iterables into lists, sorting,
 * appending, searching and reading the first or last element. Each Iterable extension first checks
 * whether the receiver is a Collection or List, so it can use size, contains or indexOf directly
 * and only walks the iterator for plain iterables. copyToList is the shared copying step, and
 * toList and sortedWith build on it when the receiver has no size.
 */
package app.collections

import java.util.NoSuchElementException

fun <T> List<T>.indexOfItem(o: T): Int {
    return indexOf(o)
}

fun <T, C : MutableCollection<in T>> Iterable<T>.appendTo(destination: C): C {
    for (element in this) destination.add(element)
    return destination
}

fun <T> Iterable<T>.toList(): List<T> {
    if (this is Collection) {
        // An empty collection gives an empty list, and a single element is read by index for a
        // List or through the iterator otherwise; two or more elements are copied into a new
        // ArrayList.
        return when (size) {
            0 -> emptyList()
            1 -> listOf(if (this is List) get(0) else iterator().next())
            else -> toMutableList()
        }
    }
    return copyToList().copyToList()
}

fun <T> Iterable<T>.sortedWith(comparator: Comparator<in T>): List<T> {
    if (this is Collection) {
        if (size <= 1) return this.toList()
        @Suppress("UNCHECKED_CAST")
        return (toTypedArray<Any?>() as Array<T>).apply { sortWith(comparator) }.asList()
    }
    val sortedList = copyToList()
    sortedList.sortWith(comparator)
    return sortedList
}

fun <T> Collection<T>.toMutableList(): MutableList<T> {
    return ArrayList(this)
}

fun <T> Collection<T>.plusElement(element: T): List<T> {
    val result = ArrayList<T>(size + 1)
    result.addAll(this)
    result.add(element)
    return result
}

fun <T> Iterable<T>.containsElement(element: T): Boolean {
    if (this is Collection) return contains(element)
    return indexOfElement(element) >= 0
}

fun <T> Iterable<T>.indexOfElement(element: T): Int {
    if (this is List) return indexOf(element)
    // For a non-List iterable the position is counted while walking the iterator, and -1 means no
    // element compared equal.
    var index = 0
    for (item in this) {
        if (element == item) return index
        index++
    }
    return -1
}

fun <T> Iterable<T>.copyToList(): MutableList<T> {
    if (this is Collection) {
        return toMutableList()
    }
    return appendTo(ArrayList<T>())
}

fun <T> List<T>.firstElement(): T {
    if (isEmpty()) throw NoSuchElementException("List is empty.")
    return this[0]
}

fun <T> List<T>.lastElement(): T {
    if (isEmpty()) throw NoSuchElementException("List is empty.")
    return this[lastIndex]
}

fun <T> List<T>.lastElementOrNull(): T? {
    return if (isEmpty()) null else this[size - 1]
}

fun <T> Iterable<T>.sizeOrDefault(default: Int): Int {
    return if (this is Collection<*>) size else default
}

fun <T> emptyElementList(): List<T> {
    return emptyList()
}

fun <T> listOfElements(vararg elements: T): List<T> {
    return elements.asList()
}
