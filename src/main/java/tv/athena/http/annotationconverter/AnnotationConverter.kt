/*
 * Turns annotations from a service interface's methods and parameters into settings on a
 * RequestBuilder. parseMethodAnnotation picks the HTTP verb and builds the URL from a base looked
 * up by the annotation's mapping key plus its path. parseParameterAnnotations hands each
 * annotation on one parameter to applyParameterAnnotation, which checks the parameter's declared
 * type by reflection before casting the value. Any type mismatch throws an
 * IllegalArgumentException built by the error helpers, while an unrecognised annotation is only
 * logged.
 */
package tv.athena.http.annotationconverter

import android.util.Log
import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object AnnotationConverter {
    private const val HTTP = "http:"
    private const val HTTPS = "https:"

    private fun convertToHttps(url: String, forceHttps: Boolean) =
        if (url.startsWith(HTTPS))
            url
        else if (forceHttps)
            HTTP.toRegex().replaceFirst(url, HTTPS)
        else
            url

    /**
     * An annotation that is none of the four verbs leaves the defaults, so the request goes out as
     * GET with no path of its own.
     */
    fun <T> parseMethodAnnotation(request: RequestBuilder<T>, _annotation: Annotation, baseUrlMap: Map<String, String>?, forceHttps: Boolean) {
        var method = "GET"
        var baseUrlKey = ""
        var url = ""
        when (_annotation) {
            is Get -> {
                method = "GET"
                baseUrlKey = _annotation.baseUrlMapping
                url = _annotation.url
            }
            is Post -> {
                method = "POST"
                baseUrlKey = _annotation.baseUrlMapping
                url = _annotation.url
            }
            is PUT -> {
                method = "PUT"
                baseUrlKey = _annotation.baseUrlMapping
                url = _annotation.url
            }
            is DELETE -> {
                method = "DELETE"
                baseUrlKey = _annotation.baseUrlMapping
                url = _annotation.url
            }
        }
        val baseUrl = baseUrlMap?.get(baseUrlKey)?:""
        request.setMethod(method).setRelativeUrl(convertToHttps(baseUrl, forceHttps) + url)
    }

    /**
     * A parameter may carry several annotations; they are applied in array order, so later ones
     * can override earlier settings on the builder.
     */
    fun <T> parseParameterAnnotations(request: RequestBuilder<T>, annotations: Array<Annotation>, type: Type, value: Any?) {
        annotations.forEach {
            applyParameterAnnotation(request, it, type, value)
        }
    }

    private fun <T> applyParameterAnnotation(request: RequestBuilder<T>, annotation: Annotation, type: Type, value: Any?) {
        // The raw class drops generic arguments: Map<String, String> gives Map, which is why map
        // and list cases inspect the full type separately.
        val clazz = TypeUtils.getRawType(type)
        when (annotation) {
            is Url -> {
                if (clazz != String::class.java) {
                    throw parameterError("@Url  must be of type String: $clazz")
                }
                request.mGotUrl = value.toString()
            }
            is Header -> {
                if (clazz != String::class.java) {
                    throw parameterError("@Header  must be of type String: $clazz")
                }
                request.addHeader(annotation.key, value as String)
            }
            is HeaderMap -> {
                validateMapParameterType(clazz, type)
                request.addHeaders(value as Map<String, String>)
            }
            is PostParam -> {
                // Any value is turned into text here, and a null value becomes the text "null"
                // through Kotlin's toString on a nullable receiver.
                request.addPostParam(annotation.key, value.toString())
            }
            is PostParamMap -> {
                validateMapParameterType(clazz, type)
                request.addPostParams(value as Map<String, String>)
            }
            is GetParam -> {
                request.addGetParam(annotation.key, value.toString())
            }
            is GetParamMap -> {
                validateMapParameterType(clazz, type)
                request.addGetParams(value as Map<String, String>)
            }
            is Part -> {
                // The multipart type is recorded before the value is checked, so it is already set
                // on the builder when the error below is thrown.
                request.setMultiPartType(annotation.multipartType)
                if (value is IMultipartBody) {
                    request.addMultipartBody(value)
                } else {
                    throw parameterError("@Part  must be of type MultipartBody: $clazz")
                }
            }
            is PartList -> {
                request.setMultiPartType(annotation.multipartType)
                // The parameter must be a List whose element type's upper bound implements
                // IMultipartBody; a List<ImageBody> passes when ImageBody implements it, while a
                // raw List is rejected below.
                if (List::class.java.isAssignableFrom(clazz)) {
                    val generic = TypeUtils.getSupertype(type, clazz, List::class.java)
                    if (generic is ParameterizedType) {
                        val elementType = TypeUtils.getParameterUpperBound(0, generic)
                        if (IMultipartBody::class.java.isAssignableFrom(TypeUtils.getRawType(elementType))) {
                            request.addMultipartBodys(value as List<IMultipartBody>)
                        } else {
                            throw parameterError("PartList   must be of type IMultipageBody -> Type $elementType")
                        }
                    } else {
                        throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
                    }
                } else {
                    throw parameterError("List parameter type must be List")
                }
            }
            is Field -> {
                request.addPostParam(annotation.key, value.toString())
            }
            is FieldMap -> {
                validateMapParameterType(clazz, type)
                request.addPostParams(value as Map<String, String>)
            }
            is Query -> {
                request.addGetParam(annotation.key, value.toString())
            }
            is QueryMap -> {
                validateMapParameterType(clazz, type)
                request.addGetParams(value as Map<String, String>)
            }
            is Body -> {
                // A null body is skipped, so any body set earlier on the builder stays in place.
                if (value != null) {
                    request.setBody(value)
                }
            }
            else -> {
                Log.e("HttpService:", "else ----------------------->annotation:${annotation.javaClass.name}")
            }
        }
    }

    /**
     * Keys and values must both be exactly String, so Map<String, Int> throws and a raw Map throws
     * because it carries no type arguments. The casts to Map<String, String> in the callers rely
     * on this check.
     */
    private fun validateMapParameterType(c: Class<*>, type: Type) {
        if (!Map::class.java.isAssignableFrom(c)) {
            throw parameterError("Map parameter type must be Map")
        }
        val generic = TypeUtils.getSupertype(type, c, Map::class.java)
        if (generic is ParameterizedType) {
            val keyType = TypeUtils.getParameterUpperBound(0, generic)
            val valueType = TypeUtils.getParameterUpperBound(1, generic)
            if (!(String::class.java == keyType && String::class.java == valueType)) {
                throw parameterError("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
            }
        } else {
            throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        }
    }

    private fun methodError(format: String, vararg args: Any): RuntimeException {
        return methodError(null, format, *args)
    }

    /**
     * The message goes through String.format with the given arguments, and the cause, if any, is
     * kept on the IllegalArgumentException.
     */
    private fun methodError(cause: Throwable?, format: String, vararg args: Any): RuntimeException {
        val message = String.format(format, *args)
        return IllegalArgumentException(message, cause)
    }

    /**
     * The suffix " (parameter #)" is appended to every parameter error before formatting.
     */
    private fun parameterError(message: String, vararg args: Any): RuntimeException {
        return methodError("$message (parameter #)", *args)
    }
}
