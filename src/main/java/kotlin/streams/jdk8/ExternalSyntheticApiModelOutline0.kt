package kotlin.streams.jdk8

import okhttp3.internal.huc.HttpURLConnectionImpl

// Static forwarders for API calls that are outlined from their call sites.
object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    /**
     * Keeps these as true static methods, so callers need no INSTANCE reference.
     */
    @JvmStatic
    fun m(impl: HttpURLConnectionImpl): Long {
        return impl.contentLengthLong
    }

    @JvmStatic
    fun m(impl: HttpURLConnectionImpl, name: String?, defaultValue: Long): Long {
        return impl.getHeaderFieldLong(name, defaultValue)
    }

    /**
     * ClassValue computes a type's value on first request, then returns that cached value.
     */
    @JvmStatic
    fun m(classValue: ClassValue<*>, type: Class<*>): Any? {
        return classValue.get(type)
    }
}
