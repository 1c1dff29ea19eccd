/*
 * Simulates a plinko token falling through a fixed peg grid in a 100 by 123 space and records its
 * path as sampled frames. planDrop aims at the centre of the requested bucket and calls simulate
 * repeatedly. It first tries with no pull, then with a growing sideways pull, and returns the
 * first run that lands in that bucket. simulate steps gravity, wall bounces and peg collisions at
 * a fixed rate, then settle appends frames that sink the token inside the landed bucket. All
 * randomness comes from the passed Random.
 */
package com.lorroto.ui.plinko

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

/** Pure plinko board physics. */
object PlinkoPhysics {
  // Board coordinate space (100x123).
  const val W = 100f
  const val H = 123f
  const val PEG_R = 1.3f
  const val TOKEN_R = 3.6f
  const val START_X = W / 2f
  const val START_Y = 6f
  const val PEG_TOP = 18f
  const val ROW_GAP = 10f
  const val PEG_GAP = 12.5f
  const val ROWS = 8
  const val AIM_MIN = 25f
  const val AIM_MAX = 75f
  const val BUCKET_TOP = 97f
  const val BUCKET_H = 26f

  data class Peg(val x: Float, val y: Float)
  data class Frame(val x: Float, val y: Float, val hit: Int) // hit = peg index or -1
  data class Run(val frames: List<Frame>, val bucket: Int)

  /**
   * Odd rows are shifted half a gap, and only x in 9.5..90.5 is kept, so even rows get 7 pegs
   * (12.5 to 87.5) and odd rows 6 (18.75 to 81.25), at y 18 to 88.
   */
  val pegs: List<Peg> = buildList {
    for (row in 0 until ROWS) {
      val off = if (row % 2 == 1) PEG_GAP / 2f else 0f
      var x = off
      while (x <= W + 0.01f) {
        if (x >= 9.5f && x <= 90.5f) {
          add(Peg(x, PEG_TOP + row * ROW_GAP))
        }
        x += PEG_GAP
      }
    }
  }

  private const val GRAVITY = 210f
  private const val DT = 1f / 240f
  /**
   * Eight seconds of simulated time at 240 steps per second.
   */
  private const val MAX_STEPS = 240 * 8
  private const val FRAME_EVERY = 4
  private const val NATURAL_TRIES = 150

  fun clampAim(x: Float): Float = x.coerceIn(AIM_MIN, AIM_MAX)
  private fun clampDrop(x: Float): Float = min(92.4f, max(7.6f, x))

  /**
   * With count 5, x 57 gives floor(57 / 20) = 2; x at or past 100 clamps to 4.
   */
  fun bucketOf(x: Float, count: Int): Int =
    min(count - 1, max(0, floor(x / (W / count)).toInt()))

  // --- core -----------------------------------------------------------------

  /** Random float between [a] and [b]. */
  private fun between(rnd: Random, a: Float, b: Float): Float = a + rnd.nextFloat() * (b - a)

  /**
   * Returns null if the token is still above BUCKET_TOP after MAX_STEPS.
   */
  fun simulate(
    count: Int,
    targetX: Float,
    pull: Float,
    rnd: Random,
    fromX: Float? = null,
  ): Run? {
    val frames = ArrayList<Frame>(400)
    var x: Float
    var y = START_Y
    if (fromX == null) {
      // player swings the standalone token to a drop point
      x = clampDrop(targetX + between(rnd, -38f, 38f))
      val dx = x - START_X
      // A swing 20 units from centre takes round(12 + 7) = 19 steps, so 20 frames, eased
      // quadratically in and out.
      val dropFrames = (12 + abs(dx) * 0.35f).roundToInt()
      for (i in 0..dropFrames) {
        val t = i.toFloat() / dropFrames
        val e = if (t < 0.5f) 2f * t * t else 1f - (-2f * t + 2f).pow(2) / 2f
        frames.add(Frame(START_X + dx * e, START_Y, -1))
      }
    } else {
      // start near the given drop point, held there for a few frames
      x = clampDrop(fromX + between(rnd, -1.5f, 1.5f))
      repeat(8) { frames.add(Frame(x, START_Y, -1)) }
    }
    var vx = between(rnd, -16f, 16f)
    var vy = between(rnd, 0f, 6f)
    var lastHit = -1

    for (s in 1..MAX_STEPS) {
      vy += GRAVITY * DT
      // Pull acts only below y 48 and scales with depth, so guidance grows toward the buckets.
      if (pull > 0f && y > 48f) { // guide the token toward the target bucket
        val depth = (y - 48f) / (H - BUCKET_H - PEG_TOP)
        vx += (targetX - x) * pull * depth * DT
      }
      vx *= 0.999f
      x += vx * DT
      y += vy * DT

      // Wall contact turns vx inward and keeps 40 to 70% of its speed.
      if (x < TOKEN_R) { vx = abs(vx) * between(rnd, 0.4f, 0.7f); x = TOKEN_R }
      if (x > W - TOKEN_R) { vx = -abs(vx) * between(rnd, 0.4f, 0.7f); x = W - TOKEN_R }

      for ((i, p) in pegs.withIndex()) {
        // Skips rows by vertical distance before the full test; d == 0 is skipped to avoid
        // dividing by zero.
        if (abs(p.y - y) > TOKEN_R + PEG_R) continue
        val dx = x - p.x
        val dy = y - p.y
        val d = sqrt(dx * dx + dy * dy)
        if (d >= TOKEN_R + PEG_R || d == 0f) continue
        val nx = dx / d
        val ny = dy / d
        // Pushes the token out along the normal to exactly touching distance.
        x = p.x + nx * (TOKEN_R + PEG_R)
        y = p.y + ny * (TOKEN_R + PEG_R)
        val dot = vx * nx + vy * ny
        // Only motion into the peg bounces, with random restitution of 0.35 to 0.65 plus a
        // tangential kick of at least 14.
        if (dot < 0f) {
          val bounce = (between(rnd, 0.35f, 0.65f) + 1f) * dot
          val kick = between(rnd, -1f, 1f) * max(14f, abs(dot) * 0.45f)
          vx = vx - bounce * nx + -ny * kick
          vy = vy - bounce * ny + kick * nx * 0.3f
          // A near-vertical landing on top of a peg gets an extra 10 to 22 sideways push, so the
          // token cannot balance there.
          if (abs(nx) < 0.12f && ny < 0) vx += (if (rnd.nextBoolean()) -1 else 1) * between(rnd, 10f, 22f)
          lastHit = i
        }
      }

      // A hit between samples shows on the next saved frame; a later hit in the same window
      // overwrites it.
      if (s % FRAME_EVERY == 0) { frames.add(Frame(x, y, lastHit)); lastHit = -1 }
      if (y >= BUCKET_TOP) break
    }
    if (y < BUCKET_TOP) return null
    val landed = bucketOf(x, count)
    settle(frames, x, y, vx, vy, landed, count)
    return Run(frames, landed)
  }

  private fun settle(
    frames: MutableList<Frame>, x0: Float, y0: Float, vx0: Float, vy0: Float, bucket: Int, count: Int,
  ) {
    val w = W / count
    // With count 5 the bucket is 20 wide, so bucket 2 confines x to 43.6..56.4.
    val r = TOKEN_R.coerceAtMost(w / 2f)
    val lo = bucket * w + r
    val hi = (bucket + 1) * w - r
    var x = x0
    var y =y0
    val vx = vx0 * 0.5f
    var vy = vy0
    // Each frame covers FRAME_EVERY steps, matching simulate's sampling, until y reaches 104.02 or
    // 40 frames.
    for (i in 0 until 40) {
      if (y >= 104.020004f) break
      vy += GRAVITY * DT * FRAME_EVERY
      x = min(hi, max(lo, x + vx * DT * FRAME_EVERY))
      y = min(104.020004f, y + vy * DT * FRAME_EVERY)
      frames.add(Frame(x, y, -1))
    }
  }

  /** Run that lands in [index]: natural drops first, then increasingly pulled ones,
   *  finally a straight line. fromX: optional drop point to start from. */
  fun planDrop(index: Int, count: Int, rnd: Random = Random.Default, fromX: Float? = null): Run {
    val target = (index + 0.5f) * (W / count)
    val starts = if (fromX == null) 0 until NATURAL_TRIES else 0 until 600
    for (i in starts) {
      val run = simulate(count, target, 0f, rnd, fromX)
      if (run != null && run.bucket == index) return run
    }
    // Pull grows 6, 9.6, 15.36 and so on while below 600, with 15 tries at each level.
    var pull = 6f
    while (pull < 600f) {
      repeat(15) {
        val run = simulate(count, target, pull, rnd, fromX)
        if (run != null && run.bucket == index) return run
      }
      pull *= 1.6f
    }
    // Straight line from startX to target while y goes 6 to 104.02 in steps of 1.5; 98.02 is that
    // span, so e runs from 0 to 1.
    val frames = ArrayList<Frame>()
    val startX = if (fromX != null) clampDrop(fromX) else target
    var y = START_Y
    while (y <= 104.020004f) {
      val e = (y - START_Y) / 98.020004f
      frames.add(Frame(startX + (target - startX) * e, y, -1))
      y += 1.5f
    }
    return Run(frames, index)
  }
}
