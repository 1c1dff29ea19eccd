/*
 * Runs one chore draw for a child from a PlinkoViewModel in a full-screen Compose dialog and shows
 * its result. PlinkoDialog collects vm.state and, by vm.mode, shows one of three boards: a Canvas
 * plinko board that replays a physics run frame by frame, a SpinningWheel aimed at the drop's
 * winner, or a grid of face-down cards. Each board reports the end of its animation through
 * vm.landed. The dialog then shows the Landed or Failed message with an OK button that closes it
 * with true or false. While the state is Asking or Dropping, back, outside taps and the Close
 * button do nothing.
 */
package com.lorroto.ui.plinko

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.lorroto.data.model.DraftChoreDto
import com.lorroto.ui.games.SpinningWheel

import kotlinx.coroutines.delay

/**
 * Draw dialog for a child's turn: plinko board, spinning wheel or mystery
 * cards, then the result. [onClose] receives whether a chore was landed.
 */
@Composable
fun PlinkoDialog(
    vm: PlinkoViewModel,
    onClose: (changed: Boolean) -> Unit,
) {
    // Collected as Compose state, so every state change recomposes the dialog and the board below.
    val state by vm.state.collectAsState()
    // Mid-flight (asking/dropping) the dialog can't be dismissed.
    val busy = state is PlinkoState.Asking || state is PlinkoState.Dropping
    // A dismiss request while busy is ignored; otherwise it reports true only if the state is
    // Landed at that moment.
    Dialog(
        onDismissRequest = { if (!busy) onClose(state is PlinkoState.Landed) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Together with usePlatformDefaultWidth = false, fillMaxSize makes the dialog cover the
        // whole window.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "${vm.child?.name.orEmpty()}\u2019s turn",
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(
                        onClick = { onClose(state is PlinkoState.Landed) },
                        enabled = !busy,
                    ) { Text("Close") }
                }
                Spacer(Modifier.height(8.dp))

                // Each board takes weight(1f), so the result area below keeps its natural height
                // and the board gets the remaining space.
                when (vm.mode) {
                    DrawMode.PLINKO -> PlinkoBoard(
                        buckets = vm.buckets,
                        state = state,
                        aimX = vm.aimX.collectAsState().value,
                        onAim = vm::aim,
                        onLanded = vm::landed,
                        modifier = Modifier
                            .weight(1f)
                            // Board is 100 x 123 units.
                            .aspectRatio(PlinkoPhysics.W / PlinkoPhysics.H),
                    )
                    // The wheel gets a null target until the state is Dropping, and the wheel's
                    // stop callback is the same landed call the other boards use.
                    DrawMode.WHEEL -> SpinningWheel(
                        labels = vm.buckets.map { it.title },
                        target = (state as? PlinkoState.Dropping)?.winner,
                        onStopped = vm::landed,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    // MysteryCards gets the whole model because it reads cardOrder and tappedCard
                    // and calls pickCard and landed.
                    DrawMode.CARDS -> MysteryCards(
                        model = vm,
                        state = state,
                        modifier = Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(12.dp))

                // Binding the state to s lets the branches smart-cast and read message.
                when (val s = state) {
                    is PlinkoState.Landed -> {
                        Text(
                            text = s.message,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.primary,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = { onClose(true) }, modifier = Modifier.fillMaxWidth()) {
                            Text("OK")
                        }
                    }
                    is PlinkoState.Failed -> {
                        Text(
                            text = s.message,
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.error,
                        )
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = { onClose(false) }, modifier = Modifier.fillMaxWidth()) {
                            Text("OK")
                        }
                    }
                    // While Asking, only a progress indicator shows, and no button is offered.
                    PlinkoState.Asking ->
                        CircularProgressIndicator()
                    else -> {
                        // This branch covers Idle, Dropping and any other state; during Dropping
                        // no hint shows, and the button stays disabled.
                        if (vm.mode == DrawMode.CARDS) {
                            // Cards mode has no pull button: tapping a card starts the draw.
                            if (state == PlinkoState.Idle) {
                                Text("Tap a card to find your chore.")
                            }
                        } else Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            if (vm.mode == DrawMode.PLINKO && state == PlinkoState.Idle) {
                                Text(
                                    text = "Slide the ball to where you want to drop it.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Spacer(Modifier.height(8.dp))
                            }
                            // A drop can only be requested from Idle with at least one bucket, so
                            // an empty bucket list leaves the board unplayable.
                            Button(
                                onClick = vm::drop,
                                enabled = state == PlinkoState.Idle && vm.buckets.isNotEmpty(),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(vm.mode.action, style = MaterialTheme.typography.titleMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Scales a point in board units by [scale] pixels per unit. */
private fun Offset(scale: Float, x: Float, y: Float): Offset = Offset(x * scale, y * scale)

/** Board units are 100 wide; the drawn height follows the fixed box aspect. */
@Composable
private fun PlinkoBoard(
    buckets: List<DraftChoreDto>,
    state: PlinkoState,
    aimX: Float,
    onAim: (Float) -> Unit,
    onLanded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // idle gates both the aim gestures and the drawing of the aim lane.
    val idle = state == PlinkoState.Idle
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.onSurfaceVariant
    val ink = MaterialTheme.colorScheme.onSurface
    val measurer = rememberTextMeasurer()

    // Playback clock: the frame index the Canvas draws, plus a short flash
    // countdown for each peg that was hit.
    val frameIdx = remember { mutableIntStateOf(0) }
    // Maps a peg index to the display frames its flash has left; as a state map, each change
    // redraws the Canvas.
    val pegHit = remember { mutableStateMapOf<Int, Int>() }
    // run is non-null only while Dropping; keying the effect on it restarts playback for each new
    // run and cancels it when the state moves on.
    val run = (state as? PlinkoState.Dropping)?.run
    LaunchedEffect(run) {
        if (run == null) return@LaunchedEffect
        frameIdx.intValue = 0
        pegHit.clear()
        // t0 is the first frame's time, so elapsed time counts from the start of playback and not
        // from composition.
        val t0 = withFrameNanos { it }
        var played = 0
        while (true) {
            val t = withFrameNanos { it }
            // One physics frame per 1/60 s.
            val idx = (((t - t0) / 16_666_667L).toInt())
                .coerceAtMost(run.frames.size - 1)
            // Catch-up frames still register their peg hits.
            while (played <= idx) {
                // A negative hit means no peg was touched in that frame; any hit sets or restarts
                // that peg's countdown at 8.
                val hit = run.frames[played].hit
                if (hit >= 0) pegHit[hit] = 8
                played++
            }
            // The countdown drops once per display frame, including the frame where it was set, so
            // a peg stays highlighted for seven frames. The keys are copied first because entries
            // are removed inside the loop.
            for (key in pegHit.keys.toList()) {
                val v = (pegHit[key] ?: 0) - 1
                if (v <= 0) pegHit.remove(key) else pegHit[key] = v
            }
            frameIdx.intValue = idx
            // The loop ends only once the last run frame has been drawn, which the clamp above
            // guarantees will happen.
            if (idx >= run.frames.size - 1) break
        }
        // Remaining flashes are cleared so no peg stays highlighted, and then the board reports
        // the landing.
        pegHit.clear()
        onLanded()
    }

    // The gestures are attached only while idle, so touches during a drop or after landing cannot
    // move the aim. Pixel x is converted to board units; for example, a tap at 300 px on a 600 px
    // canvas aims at 50.
    val dragModifier = if (idle) {
        Modifier
            .pointerInput(Unit) {
                detectTapGestures { o -> onAim(o.x / size.width * PlinkoPhysics.W) }
            }
            .pointerInput(Unit) {
                // Consuming each drag change keeps other gesture handlers from also acting on it.
                detectDragGestures(
                    onDragStart = { o -> onAim(o.x / size.width * PlinkoPhysics.W) },
                    onDrag = { change, _ ->
                        change.consume()
                        onAim(change.position.x / size.width * PlinkoPhysics.W)
                    },
                )
            }
    } else Modifier

    Canvas(modifier = modifier.then(dragModifier)) {
        // u is pixels per board unit; for example, a 600 px wide canvas gives 6.
        val u = size.width / PlinkoPhysics.W

        // Pegs, enlarged and highlighted while flashing.
        PlinkoPhysics.pegs.forEachIndexed { i, p ->
            val hot = pegHit.containsKey(i)
            // A flashing peg is drawn in primary at 1.5 times the normal radius.
            drawCircle(
                color = if (hot) primary else outline,
                radius = PlinkoPhysics.PEG_R * (if (hot) 1.5f else 1f) * u,
                center = Offset(u, p.x, p.y),
            )
        }

        // Buckets: alternating bands with title and points; the title size
        // follows the bucket width, clamped to 9..14sp.
        val n = buckets.size.coerceAtLeast(1)
        // n is at least 1, so an empty bucket list cannot divide by zero. Five buckets give 20
        // units each.
        val cw = PlinkoPhysics.W / n
        buckets.forEachIndexed { i, d ->
            val winBucket = i == (state as? PlinkoState.Landed)?.winner
            // Each band is inset 0.3 units on both sides, which leaves a 0.6 unit gap between
            // neighbours.
            drawRect(
                color = when {
                    winBucket -> primary
                    i % 2 == 0 -> Color(0xFFE5E7EB)
                    else -> Color(0xFFF3F4F6)
                },
                topLeft = Offset(u, i * cw + 0.3f, PlinkoPhysics.BUCKET_TOP),
                size = Size((cw - 0.6f) * u, PlinkoPhysics.BUCKET_H * u),
            )
            val bw = cw * u
            // Pixel width / 6.5 is clamped, then converted to sp (density and font scale). For
            // example, a 200 px bucket at density 2 gives 30.8 px, which clamps to 14 sp at font
            // scale 1.
            val titleSp = (bw / 6.5f).coerceIn(9.sp.toPx(), 14.sp.toPx()).toSp().value
            // The title wraps to at most three lines within the bucket width minus 1.2 units, and
            // then ellipsizes; the width is kept at least 1 px so the constraint stays valid.
            val title = measurer.measure(
                text = d.title,
                style = TextStyle(
                    color = if (winBucket) Color.White else ink,
                    fontSize = titleSp.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                constraints = Constraints(maxWidth = ((cw - 1.2f) * u).toInt().coerceAtLeast(1)),
            )
            // Centred in the bucket by half the space it leaves over, at a fixed height in board
            // units.
            drawText(title, topLeft = Offset(
                i * cw * u + (bw - title.size.width) / 2f,
                109.479996f * u,
            ))
            // The points label uses 85% of the title size, so it shrinks together with narrow
            // buckets.
            val pts = measurer.measure(
                text = "${d.points} pts",
                style = TextStyle(
                    color = if (winBucket) Color.White else outline,
                    fontSize = (titleSp * 0.85f).sp,
                ),
            )
            drawText(pts, topLeft = Offset(
                i * cw * u + (bw - pts.size.width) / 2f,
                118.5f * u,
            ))
        }
        // Bucket separators.
        for (i in 1 until n) {
            // Separators are drawn only on the n - 1 inner boundaries, from y 94 to 110 units.
            drawLine(
                color = outline,
                start = Offset(u, i * cw, 94f),
                end = Offset(u, i * cw, 110f),
                strokeWidth = 1.5f.dp.toPx(),
            )
        }

        // The ball: the current run frame, bucket-centered after landing, else
        // at the aim point on the lane.
        val frame = run?.frames?.getOrNull(frameIdx.intValue)
        val landedBall = state as? PlinkoState.Landed
        // A run frame wins over everything else, then the landed bucket centre, then the aim
        // point. For example, winner 2 with 20-unit buckets puts the ball at x = 50.
        val ball = when {
            frame != null -> Offset(u, frame.x, frame.y)
            landedBall != null ->
                Offset(u, (landedBall.winner + 0.5f) * cw, 104.020004f)
            else -> Offset(u, aimX, PlinkoPhysics.START_Y)
        }
        // The lane and its arrows appear only while the ball can still be aimed.
        if (idle) {
            // The lane: a muted track with an arrow on either side of the ball.
            drawLine(
                color = outline.copy(alpha = 0.3f),
                start = Offset(u, PlinkoPhysics.AIM_MIN, PlinkoPhysics.START_Y),
                end = Offset(u, PlinkoPhysics.AIM_MAX, PlinkoPhysics.START_Y),
                strokeWidth = 9.2f * u,
                cap = StrokeCap.Round,
            )
            for (dir in listOf(-1f, 1f)) {
                // Each arrow sits 5.8 units to one side of the ball. Its tip points a further 2.6
                // units outward at START_Y, and its base is a vertical edge from 4.2 to 7.8 units.
                val bx = 5.8f * dir + aimX
                drawPath(Path().apply {
                    moveTo((dir * 2.6f + bx) * u, u * PlinkoPhysics.START_Y)
                    lineTo(bx * u, 4.2f * u)
                    lineTo(bx * u, 7.8f * u)
                    close()
                }, color = outline)
            }
        }
        // After landing the colours swap: a white fill with an ink ring instead of a primary fill
        // with a white ring.
        drawCircle(
            color = if (landedBall != null) Color.White else primary,
            radius = PlinkoPhysics.TOKEN_R * u,
            center = ball,
        )
        drawCircle(
            color = if (landedBall != null) ink else Color.White,
            radius = PlinkoPhysics.TOKEN_R * u,
            center = ball,
            style = Stroke(width = 2.dp.toPx()),
        )
    }
}

/**
 * Card flip: a grid of face-down cards. Tapping one picks it; after a short
 * wait the draw lands and every card is revealed.
 */
@Composable
private fun MysteryCards(
    model: PlinkoViewModel,
    state: PlinkoState,
    modifier: Modifier = Modifier,
) {
    val dropping = state is PlinkoState.Dropping
    val landed = state is PlinkoState.Landed
    // Brief suspense before the draw lands.
    LaunchedEffect(dropping) {
        // The effect is keyed on dropping, so it starts the 900 ms wait when the draw begins. If
        // the state leaves Dropping first, the wait is cancelled and landed is not called.
        if (dropping) {
            delay(900L)
            model.landed()
        }
    }
    // cardOrder maps a grid position to a bucket index; while it is empty, no card can be
    // revealed.
    val order = model.cardOrder
    LazyVerticalGrid(
        columns = GridCells.Adaptive(104.dp),
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One card is shown per bucket, in grid positions 0 until buckets.size.
        items(model.buckets.size) { i ->
            // During the draw only the tapped card is face-up; after landing, all are.
            val revealed = order.isNotEmpty() &&
                (landed || (dropping && model.tappedCard == i))
            // For example, with order [2, 0, 1] and card 0 tapped, card 0 shows bucket 2 during
            // the draw.
            val d = if (revealed) model.buckets[order[i]] else null
            // Face-down cards use primary; the winning card is highlighted yellow.
            val isWinner = revealed && (
                (state as? PlinkoState.Landed)?.winner == order[i] ||
                    (state as? PlinkoState.Dropping)?.winner == order[i])
            // Cards can be tapped only while Idle. The disabled colours copy the enabled ones, so
            // face-up cards keep their highlight once the draw disables the grid.
            Card(
                onClick = { model.pickCard(i) },
                enabled = state == PlinkoState.Idle,
                colors = CardDefaults.cardColors(
                    containerColor = when {
                        d == null -> MaterialTheme.colorScheme.primary
                        isWinner -> Color(0xFFFFF3BF)
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    },
                    disabledContainerColor = when {
                        d == null -> MaterialTheme.colorScheme.primary
                        isWinner -> Color(0xFFFFF3BF)
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    },
                ),
                modifier = Modifier.height(120.dp),
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                ) {
                    // A null d means the card is still face-down.
                    if (d == null) {
                        Text(
                            "?",
                            color = MaterialTheme.colorScheme.onPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.displaySmall,
                        )
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = d.title,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                            )
                            Text(
                                text = "${d.points} pts",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
