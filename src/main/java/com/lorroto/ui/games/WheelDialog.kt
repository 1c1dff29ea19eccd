/*
 * Draws a coloured prize wheel on a Canvas, spins it until a caller-chosen slice index rests under
 * the top pointer, and wraps it in a bonus dialog. wheelTarget computes the end angle.
 * SpinningWheel animates an Animatable to that angle whenever the target index changes, then
 * reports the stop. BonusWheelDialog maps its arguments onto the wheel: Spin calls onSpin, a
 * progress indicator shows while spinning with no landOn, a non-null landOn starts the animation,
 * and the animation's end calls onLanded.
 */
package com.lorroto.ui.games

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

internal val bonusWheelTitle: @Composable () -> Unit = {
    Text("Bonus wheel")
}

internal val spinButton: @Composable RowScope.() -> Unit = {
    Text("Spin!")
}

internal val wheelCloseButton: @Composable RowScope.() -> Unit = {
    Text("Close")
}

// Puts the result at the very top (0°). Target = whole turns + the rest that brings that slice to the top.
fun wheelTarget(index: Int, count: Int, current: Float = 0f, jitter: Float = 0f): Float {
    // At least one slice, so an empty list doesn't divide by zero.
    val n = count.coerceAtLeast(1)
    val sliceAngle = 360f / n
    // This drops current's partial turn and adds five whole turns, so with current 400 the base is
    // 400 - 40 + 1800 = 2160. Index 0 adds a further full 360, so it lands one extra turn on.
    val base = current - current % 360f + 1800f
    // Slice i is drawn i*sliceAngle clockwise from the top, so turning by 360 - i*sliceAngle brings
    // it to 12 o'clock. With 8 slices, index 2 and current 0, this gives 1800 + 360 - 90 = 2070,
    // which is 270° after the whole turns.
    return base + (360f - index * sliceAngle) + jitter
}

/**
 * Twelve slice colours used in turn, so slice 12 reuses the first colour.
 */
private val WHEEL_COLORS = listOf(
    Color(0xFF6750A4), Color(0xFFF5B800), Color(0xFF2E9E44), Color(0xFFE8590C),
    Color(0xFF1C7ED6), Color(0xFFD6336C), Color(0xFF7950F2), Color(0xFF0CA678),
    Color(0xFFF08C00), Color(0xFF4C6EF5), Color(0xFFAE3EC9), Color(0xFF37B24D),
)

@Composable
fun SpinningWheel(
    labels: List<String>,
    target: Int?,
    onStopped: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions, so each new spin starts from the angle where the last one
    // stopped.
    val rotation = remember { Animatable(0f) }
    val measurer = rememberTextMeasurer()

    // The effect restarts whenever target changes. A null target leaves the wheel where it is, and
    // a new index cancels any running spin. A target equal to the previous one does not restart
    // it.
    LaunchedEffect(target) {
        val t = target ?: return@LaunchedEffect
        val sliceAngle = 360f / labels.size.coerceAtLeast(1)
        // A random offset of up to ±30% of a slice (±13.5° with 8 slices). The pointer therefore
        // lands off centre but stays inside the chosen slice, whose half-width is 50%.
        val jitter = (Random.nextFloat() - 0.5f) * sliceAngle * 0.6f
        rotation.animateTo(
            targetValue = wheelTarget(t, labels.size, rotation.value, jitter),
            animationSpec = tween(durationMillis = 4200, easing = CubicBezierEasing(0.17f, 0.67f, 0.12f, 1f)),
        )
        // Reached only after animateTo completes, so a spin cancelled by a new target never calls
        // onStopped.
        onStopped()
    }

    // The drawing lambda is only rebuilt when the labels, the animation or the text measurer change.
    val drawWheel: DrawScope.() -> Unit = remember(labels, rotation, measurer) {
        {
            val radius = size.minDimension / 2f * 0.92f
            val cx = size.width / 2f
            val cy = size.height / 2f + size.minDimension * 0.04f   // moved down a little so the pointer above it fits
            val sliceAngle = 360f / labels.size.coerceAtLeast(1)

            // Reading rotation.value in the draw phase makes each animation frame redraw the
            // canvas without recomposition. The whole wheel turns clockwise about its centre.
            withTransform({ rotate(rotation.value, Offset(cx, cy)) }) {
                labels.forEachIndexed { i, text ->
                    // A different colour per slice, so each one is easy to tell apart.
                    val color = WHEEL_COLORS[i % WHEEL_COLORS.size]
                    // drawArc's 0° points to 3 o'clock, so subtracting 90 centres slice 0 at the
                    // top. With 4 labels, the slice centres sit at the top, right, bottom and
                    // left.
                    val center = i * sliceAngle - 90f
                    drawArc(
                        color = color, startAngle = center - sliceAngle / 2f, sweepAngle = sliceAngle,
                        useCenter = true, topLeft = Offset(cx - radius, cy - radius),
                        size = Size(radius * 2f, radius * 2f),
                    )
                    // Rotating to the slice centre makes the x axis run along the slice, so the
                    // label is centred 58% of the radius out from the middle.
                    withTransform({ rotate(center, Offset(cx, cy)) }) {
                        // Text shrinks as slices multiply: 16 sp for up to 5 labels, 13 sp for 6
                        // to 8, and 11 sp above 8.
                        val fs = if (labels.size > 8) 11f else if (labels.size > 5) 13f else 16f
                        val result = measurer.measure(
                            text = text,
                            style = TextStyle(
                                color = Color.White, fontSize = fs.sp,
                                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                            ),
                            // Lines and width are limited, so a long value (e.g. "+6000") doesn't spill into the next slice.
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 2,
                            constraints = Constraints(maxWidth = (radius * 0.62f).toInt().coerceAtLeast(1)),
                        )
                        drawText(
                            result,
                            topLeft = Offset(cx + radius * 0.58f - result.size.width / 2f,
                                cy - result.size.height / 2f),
                        )
                    }
                }
            }
            // Centre circle + pointer (at 12 o'clock)
            drawCircle(Color.White, radius * 0.13f, Offset(cx, cy))
            drawPath(
                Path().apply {
                    // Triangle pointer 18% of the radius wide. Its base sits 10% of the radius
                    // above the rim, and its tip reaches 12% of the radius inside the rim.
                    moveTo(cx - radius * 0.09f, cy - radius - radius * 0.10f)
                    lineTo(cx + radius * 0.09f, cy - radius - radius * 0.10f)
                    lineTo(cx, cy - radius + radius * 0.12f)
                    close()
                },
                Color(0xFF1F1F1F),
            )
        }
    }
    Canvas(modifier.aspectRatio(1f), onDraw = drawWheel)
}

@Composable
fun BonusWheelDialog(
    values: List<Int>,
    spinning: Boolean,
    landOn: Int?,
    result: String?,
    error: String?,
    onSpin: () -> Unit,
    onLanded: () -> Unit,
    onClose: () -> Unit,
) {
    // Spin is offered only while result is null and the wheel is not spinning. Close and outside
    // dismissal are both blocked during a spin.
    AlertDialog(
        onDismissRequest = { if (!spinning) onClose() },
        confirmButton = {
            if (result == null && !spinning) {
                Button(onClick = onSpin, content = spinButton)
            }
        },
        dismissButton = { if (!spinning) TextButton(onClick = onClose, content = wheelCloseButton) },
        title = bonusWheelTitle,
        text = {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Values become "+"-prefixed labels in list order, so landOn is read as an index
                // into values, and the wheel's stop is reported through onLanded.
                SpinningWheel(
                    labels = values.map { "+$it" },
                    target = landOn,
                    onStopped = onLanded,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                // The status area shows, in priority order, the result, else the error, else a
                // progress indicator while spinning before landOn arrives.
                if (result != null) {
                    Text(result, style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center)
                } else if (error != null) {
                    Text(error, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                } else if (spinning && landOn == null) {
                    CircularProgressIndicator(Modifier.padding(4.dp))
                }
            }
        },
    )
}
