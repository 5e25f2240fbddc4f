/*
 * Holds a resource's size, type and url, with value equality over all three fields and a hash code
 * built from the same fields in type, url, size order.
 */
package pellevan.saypromo.ad

class ResourceDto(val size: Long, val type: String, val url: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceDto) return false
        if (type != other.type) return false
        if (url != other.url) return false
        return size == other.size
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = result * 31 + url.hashCode()
        return result * 31 + size.hashCode()
    }

    override fun toString(): String = "ResourceDto(type=$type, url=$url, size=$size)"
}
