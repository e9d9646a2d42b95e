/*
 * Loads images into Compose either through Coil's AsyncImage or by decoding an inline base64
 * string straight to a bitmap. GifImage and NetworkImage route String models through
 * stableCacheKey, which strips signing query parameters so a re-signed URL for the same object
 * hits the same memory and disk cache entries. CircularImage is NetworkImage inside a circular,
 * shadowed frame. GifImage builds its own ImageLoader with an OkHttp fetcher and an animated
 * decoder, while NetworkImage uses the default loader plus a loading drawable.
 */
package com.telravio.deepattract.ui.component

import android.os.Build
import android.util.Base64
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.Uri
import coil3.compose.AsyncImage
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import com.telravio.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Composable
fun GifImage(
    model: Any?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Configure the GIF decoder
    val imageLoader = ImageLoader.Builder(context)
        .components {
            // Registers OkHttp-based fetching for coil3.Uri data so network URIs resolve through
            // this loader.
            add(OkHttpNetworkFetcherFactory(), Uri::class)
            // API 28 and up decode animation with the platform ImageDecoder-backed decoder; older
            // devices fall back to Coil's own GIF decoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(AnimatedImageDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }.build()

    AsyncImage(
        // Keep memory/disk cache keys independent from signed URL query tokens.
        model = if (model is String) {
            // The request is rebuilt only when the string changes; non-String models such as a Uri
            // or a prepared request pass through as-is with Coil's default cache keys.
            remember(model) {
                ImageRequest.Builder(context)
                    .data(model)
                    .memoryCacheKey(stableCacheKey(model))
                    .diskCacheKey(stableCacheKey(model))
                    .build()
            }
        } else {
            model
        },
        contentDescription = "",
        imageLoader = imageLoader,
        modifier = modifier
    )
}

@Composable
fun CircularImage(
    size: Dp = 100.dp,
    bg: Color = Color(0xFFF5F5FC),
    model: String?
) {
    // The chain draws a circular shadow, fills the circle with bg, then insets the image by 2dp
    // and clips again, leaving a 2dp ring of bg around the picture. The URL itself doubles as the
    // content description.
    NetworkImage(
        model = model,
        contentDescription = model,
        contentScale = ContentScale.Crop,
        modifier = Modifier.Companion
            .size(size)
            .shadow(elevation = 3.dp, shape = CircleShape)
            .clip(shape = CircleShape)
            .background(bg, CircleShape)
            .padding(2.dp)
            .clip(shape = CircleShape),
        alignment = Alignment.Center
    )
}

@Composable
fun Base64Image(
    modifier: Modifier = Modifier.size(36.dp),
    base64: String
) {
    // Decoding runs once per distinct base64 string. substringAfter drops a data-URI header such
    // as "data:image/png;base64,"; if there is no comma, the whole string is decoded.
    val bitmap = remember(base64) {
        val bytes = Base64.decode(
            base64.substringAfter(","),
            Base64.NO_WRAP
        ) // 提取 base64 数据部分
        // decodeByteArray returns null for bytes that are not a supported image, and the !! then
        // throws; malformed base64 already throws inside Base64.decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!.asImageBitmap()
    }

    Image(
        bitmap = bitmap,
        contentDescription = "Base64 Image",
        modifier = modifier
    )
}

/**
 * Stable cache key for image URLs.
 *
 * Removes the signature/query parameters of signed URLs while keeping the object path, so the same
 * remote file keeps the same memory/disk cache key. Returns the input unchanged if it is not a valid URL.
 */
private fun stableCacheKey(url: String): String {
    // toHttpUrlOrNull accepts only http and https, so other schemes and relative paths come back
    // unchanged.
    val parsed = url.toHttpUrlOrNull() ?: return url
    val sensitiveQueryKeys = setOf(
        "Expires",
        "Signature",
        "OSSAccessKeyId",
        "x-oss-date",
        "x-oss-signature-version",
        "x-oss-credential",
        "x-oss-signature"
    )
    // Example: path /a.png with query Expires=1&Signature=x&w=2 keeps scheme, host, path and w=2
    // and drops the other two; unlisted parameters remain part of the key.
    return parsed.newBuilder().apply {
        sensitiveQueryKeys.forEach { key -> removeAllQueryParameters(key) }
    }.build().toString()
}

@Composable
fun NetworkImage(
    model: String?,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center
) {
    val context = LocalContext.current

    // 使用稳定缓存 key，避免签名 URL 的 query 变化导致无法命中缓存。
    val request = remember(model) {
        // Placeholder and error share one drawable, so a failed load looks the same as one still
        // in progress.
        ImageRequest.Builder(context)
            .data(model)
            .crossfade(false)
            .placeholder(R.drawable.ic_image_loading)
            .error(R.drawable.ic_image_loading)
            .apply {
                // A null model gets no custom cache keys.
                model?.let {
                    val stableKey = stableCacheKey(it)
                    memoryCacheKey(stableKey)
                    diskCacheKey(stableKey)
                }
            }
            .build()
    }

    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale
    )
}
