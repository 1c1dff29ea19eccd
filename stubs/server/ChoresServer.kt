// Stand-in for the chores server, which can't be had here: a small in-memory replacement that
// serves the app's api/… calls, the proof photos and download/android/latest.json under
// http://127.0.0.1:PORT/chores/. It starts empty, is compiled with the tests (test class path) and
// never goes into the app. Built on the JDK's com.sun.net.httpserver and kotlinx-serialization-json.
//
// Settings (system properties, read when a server is made; the constructor takes them too):
//   stub.familyCodes    codes that start a new family, comma list (default "NEWFAMILY")
//   stub.accessTtl      access-token lifetime in seconds (default 3600)
//   stub.maxProofBytes  largest proof upload in bytes (default 5000000)
//   stub.latestJson     path of the update manifest (default: class path resource "latest.json",
//                       else the file stubs/latest.json under the working folder)
//   stub.port           port for main() (default 0 = any free one)
//
// The sign-in stand-in's ID token is read, never verified: "header.payload.sig" whose payload is
// base64url JSON {"email": "...", "name": "..."}. Join links carry their code as
// <base>join?code=CODE; that code is what goes into the app's "Family code" field.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.DateTimeException
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// ---------- State: plain objects, readable (and arrangeable) by tests through ChoresServer.state ----------

class Family(val id: Int, var name: String, var timezone: String = "UTC") {
    val games = LinkedHashMap(GAME_DEFAULTS)
    val reminders = LinkedHashMap(REMINDER_DEFAULTS)
}

class Member(val id: Int, val family: Family, var username: String, var role: String, var googleEmail: String?, var pending: Boolean) {
    var points = 0
    var streak = 0
    var bestStreak = 0
    var streakDay: LocalDate? = null
    var bonusSpins = 0
}

class Chore(
    val id: Int, val family: Family, var title: String, var description: String?, var points: Int,
    var requiresProof: Boolean, var frequency: String, var perChild: Boolean, var autoAssign: Boolean,
    var checklist: List<String>, var eligible: List<Int>? = null,
)

class Step(val text: String, var done: Boolean = false)

class Assignment(val id: Int, val family: Family, val chore: Chore, val points: Int, val child: Member, val checklist: List<Step>?, var dueDate: String?) {
    var status = "pending"
    val assignedAt: Instant = Instant.now()
    var completedAt: Instant? = null
    var approvedAt: Instant? = null
    var proof: ByteArray? = null
    var proofName: String? = null
    var proofType: String? = null
}

class Reward(val id: Int, val family: Family, var title: String, var description: String, var cost: Int)

class Redemption(val id: Int, val family: Family, val reward: Reward, val child: Member) {
    val title = reward.title
    val cost = reward.cost
    var status = "pending"
    val requestedAt: Instant = Instant.now()
    var resolvedAt: Instant? = null
}

class Txn(val id: Int, val member: Member, val delta: Int, val balanceAfter: Int, val reason: String, val note: String?) {
    val at: Instant = Instant.now()
}

class FamilyList(val id: Int, val family: Family, var name: String) {
    val items = mutableListOf<Item>()
}

class Item(val id: Int, val list: FamilyList, var text: String, val addedBy: String?, var done: Boolean = false)

class Auction(val id: Int, val family: Family, val chore: Chore) {
    var status = "open"
    val bids = LinkedHashMap<Member, Int>()
    var winner: Member? = null
    var winningBid: Int? = null
}

class Calendar(val id: Int, val family: Family, val name: String, val url: String, val color: String)

class Display(val id: Int, val family: Family, val name: String, val token: String) {
    val createdAt: Instant = Instant.now()
    var lastSeenAt: Instant? = null
}

class JoinCode(val code: String, val member: Member, val expires: Instant) {
    var used = false
}

class Device(val member: Member, val token: String, val platform: String)

class Session(val member: Member, val expires: Instant)

class State {
    val families = mutableListOf<Family>()
    val members = mutableListOf<Member>()
    val chores = mutableListOf<Chore>()
    val assignments = mutableListOf<Assignment>()
    val rewards = mutableListOf<Reward>()
    val redemptions = mutableListOf<Redemption>()
    val transactions = mutableListOf<Txn>()
    val lists = mutableListOf<FamilyList>()
    val auctions = mutableListOf<Auction>()
    val calendars = mutableListOf<Calendar>()
    val displays = mutableListOf<Display>()
    val joinCodes = mutableListOf<JoinCode>()
    val devices = mutableListOf<Device>()
    val access = mutableMapOf<String, Session>()
    val refresh = mutableMapOf<String, Member>()
    private var seq = 0
    fun nextId() = ++seq
}

// ---------- JSON helpers ----------

private fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

private fun o(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to j(it.second) })

private val GAME_DEFAULTS = o(
    "streaks" to true, "early_bird" to true, "weekly_bonus_cap" to 50, "family_goal" to false,
    "family_goal_reward" to null, "chore_wheel" to true, "mystery_cards" to true, "draft_order" to true, "auction" to true,
)
private val REMINDER_DEFAULTS = o(
    "enabled" to true, "due_today_at" to "16:00", "overdue_at" to "08:00", "quiet_after" to "20:00", "parent_summary" to true,
)

/** The bonus wheel's segments, in points. */
val WHEEL = listOf(1, 2, 5, 1, 3, 10, 2, 5)
private val MILESTONES = listOf(3, 7, 14, 21, 30)
private val HHMM = DateTimeFormatter.ofPattern("HH:mm")

private class Fail(val status: Int, val reason: String, message: String) : Exception(message)
private fun fail(status: Int, reason: String, message: String): Nothing = throw Fail(status, reason, message)
private fun notFound(): Nothing = fail(404, "not_found", "Not found")
private class Raw(val bytes: ByteArray, val type: String)
private class Ev(val first: LocalDate, val last: LocalDate, val key: String, val json: JsonObject)
private fun prop(key: String, default: String) = System.getProperty(key) ?: default

class ChoresServer(
    port: Int = 0,
    val familyCodes: List<String> = prop("stub.familyCodes", "NEWFAMILY").split(',').map { it.trim() }.filter { it.isNotEmpty() },
    val accessTtlSeconds: Long = prop("stub.accessTtl", "3600").toLong(),
    val maxProofBytes: Int = prop("stub.maxProofBytes", "5000000").toInt(),
) {
    val state = State()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/chores/"

    init {
        http.createContext("/chores/") { handle(it) }
        http.executor = pool
    }

    fun start() = http.start()

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        val out: Any = try {
            val call = Call(ex)
            synchronized(state) { call.route() }
        } catch (f: Fail) {
            status = f.status
            o("error" to f.message, "reason" to f.reason)
        } catch (e: Exception) {
            status = if (e is IllegalArgumentException || e is DateTimeException || e is IndexOutOfBoundsException) 400 else 500
            o("error" to (e.message ?: e.toString()), "reason" to if (status == 400) "bad_request" else "server_error")
        }
        val bytes = if (out is Raw) out.bytes else out.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", if (out is Raw) out.type else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun latest(): ByteArray =
        System.getProperty("stub.latestJson")?.let { File(it).readBytes() }
            ?: javaClass.getResourceAsStream("/latest.json")?.use { it.readBytes() }
            ?: File("stubs/latest.json").takeIf { it.exists() }?.readBytes()
            ?: fail(404, "not_found", "No build published")

    /** One request: its parts, the caller and every route. */
    private inner class Call(val ex: HttpExchange) {
        val method: String = ex.requestMethod
        val seg = ex.requestURI.rawPath.removePrefix("/chores/").split("/")
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val raw: ByteArray = ex.requestBody.readBytes()
        val body: JsonObject by lazy {
            if (raw.isEmpty()) JsonObject(emptyMap())
            else Json.parseToJsonElement(raw.decodeToString()) as? JsonObject ?: fail(400, "bad_request", "Expected a JSON object")
        }
        val base = "http://${ex.requestHeaders.getFirst("Host")}/chores/"
        val ids = mutableListOf<Int>()
        lateinit var me: Member
        val fam get() = me.family

        fun on(m: String, pattern: String): Boolean {
            val p = pattern.split("/")
            if (m != method || p.size != seg.size) return false
            ids.clear()
            for (i in p.indices) {
                if (p[i] == "#") ids += seg[i].toIntOrNull() ?: return false
                else if (p[i] != seg[i]) return false
            }
            return true
        }

        fun str(k: String) = (body[k] as? JsonPrimitive)?.takeIf { it.isString }?.content
        fun int(k: String) = (body[k] as? JsonPrimitive)?.intOrNull
        fun bool(k: String) = (body[k] as? JsonPrimitive)?.booleanOrNull
        fun ints(k: String) = (body[k] as? JsonArray)?.map { it.jsonPrimitive.int }
        fun strs(k: String) = (body[k] as? JsonArray)?.map { it.jsonPrimitive.content }
        fun text(k: String, what: String) = str(k)?.trim()?.ifEmpty { null } ?: fail(400, "${k}_required", "$what required")
        fun bearer() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        fun ok() = o("ok" to true)

        fun zone(): ZoneId = ZoneId.of(fam.timezone)
        fun today(): LocalDate = LocalDate.now(zone())
        fun weekStart(): LocalDate = today().with(DayOfWeek.MONDAY)
        fun dueDate(s: String?) = s?.let { LocalDate.parse(it).toString() }

        fun members() = state.members.filter { it.family === fam }
        fun children() = members().filter { it.role == "child" && !it.pending }
        fun memberOf(id: Int?) = members().find { it.id == id } ?: fail(404, "not_found", "No such member")
        fun chores() = state.chores.filter { it.family === fam }
        fun findChore() = chores().find { it.id == ids[0] } ?: notFound()
        fun findAsg() = state.assignments.find { it.id == ids[0] && it.family === fam } ?: notFound()
        fun findReward() = state.rewards.find { it.id == ids[0] && it.family === fam } ?: notFound()
        fun findList() = state.lists.find { it.id == ids[0] && it.family === fam } ?: notFound()
        fun findItem() = state.lists.filter { it.family === fam }.flatMap { it.items }.find { it.id == ids[0] } ?: notFound()
        fun findAuction() = state.auctions.find { it.id == ids[0] && it.family === fam } ?: notFound()
        fun cals() = state.calendars.filter { it.family === fam }
        fun setting(k: String) = fam.games[k] as? JsonPrimitive
        fun flag(k: String) = setting(k)?.booleanOrNull == true
        fun cap() = setting("weekly_bonus_cap")?.intOrNull ?: 0

        // ---- shapes, spelled as data/model spells them ----
        fun user(m: Member) = o(
            "id" to m.id, "username" to m.username, "role" to m.role, "family_id" to m.family.id,
            "points" to m.points, "google_email" to m.googleEmail, "pending" to m.pending,
        )
        fun family(f: Family) = o("id" to f.id, "name" to f.name, "timezone" to f.timezone)
        fun chore(c: Chore) = o(
            "id" to c.id, "family_id" to c.family.id, "title" to c.title, "description" to c.description,
            "points" to c.points, "requires_proof" to c.requiresProof, "frequency" to c.frequency,
            "per_child" to c.perChild, "auto_assign" to c.autoAssign, "checklist" to c.checklist, "eligible_child_ids" to c.eligible,
        )
        fun brief(c: Chore) = o("id" to c.id, "title" to c.title, "points" to c.points)
        fun asg(a: Assignment) = o(
            "id" to a.id, "chore_id" to a.chore.id, "chore_title" to a.chore.title, "points" to a.points,
            "requires_proof" to a.chore.requiresProof, "child_id" to a.child.id, "child_name" to a.child.username,
            "status" to a.status, "assigned_at" to a.assignedAt, "completed_at" to a.completedAt, "approved_at" to a.approvedAt,
            "proof_url" to a.proof?.let { "${base}api/chores/assignments/${a.id}/proof" }, "proof_filename" to a.proofName,
            "checklist" to a.checklist?.map { o("text" to it.text, "done" to it.done) }, "due_date" to a.dueDate,
            "due_status" to a.dueDate?.let { LocalDate.parse(it).compareTo(today()) }?.let {
                if (it < 0) "overdue" else if (it == 0) "today" else "upcoming"
            },
        )
        fun reward(r: Reward) = o("id" to r.id, "family_id" to r.family.id, "title" to r.title, "description" to r.description, "cost" to r.cost)
        fun redemption(q: Redemption) = o(
            "id" to q.id, "reward_id" to q.reward.id, "reward_title" to q.title, "cost" to q.cost, "child_id" to q.child.id,
            "child_name" to q.child.username, "status" to q.status, "requested_at" to q.requestedAt, "resolved_at" to q.resolvedAt,
        )
        fun txn(t: Txn) = o(
            "id" to t.id, "user_id" to t.member.id, "delta" to t.delta, "balance_after" to t.balanceAfter,
            "reason" to t.reason, "note" to t.note, "created_at" to t.at,
        )
        fun list(l: FamilyList) = o(
            "id" to l.id, "name" to l.name, "open_count" to l.items.count { !it.done },
            "items" to l.items.map { item(it) },
        )
        fun item(i: Item) = o("id" to i.id, "list_id" to i.list.id, "text" to i.text, "done" to i.done, "added_by" to i.addedBy)
        fun auction(a: Auction) = o(
            "id" to a.id, "chore" to brief(a.chore), "status" to a.status, "bid_count" to a.bids.size,
            "bidder_ids" to a.bids.keys.map { it.id }, "winner" to a.winner?.let { o("id" to it.id, "name" to it.username) },
            "winning_bid" to a.winningBid, "my_bid" to a.bids[me],
        )
        fun cal(c: Calendar) = o("id" to c.id, "name" to c.name, "url" to c.url, "color" to c.color)
        fun display(d: Display) = o("id" to d.id, "name" to d.name, "created_at" to d.createdAt, "last_seen_at" to d.lastSeenAt)
        fun boardChild(m: Member) = o("id" to m.id, "name" to m.username, "points" to m.points)
        fun reminders() = o("settings" to JsonObject(fam.reminders), "timezone" to fam.timezone)
        fun bonusThisWeek(m: Member): Int {
            val from = weekStart().atStartOfDay(zone()).toInstant()
            return state.transactions.filter { it.member === m && it.reason == "bonus_spin" && it.at >= from }.sumOf { it.delta }
        }
        fun gameChild(m: Member) = o(
            "child_id" to m.id, "name" to m.username,
            "streak" to if ((m.streakDay ?: LocalDate.MIN) >= today().minusDays(1)) m.streak else 0,
            "best_streak" to m.bestStreak, "bonus_spins" to m.bonusSpins, "bonus_this_week" to bonusThisWeek(m), "weekly_bonus_cap" to cap(),
        )

        // ---- state changes shared by several routes ----
        fun credit(m: Member, delta: Int, reason: String, note: String?): Txn {
            m.points += delta
            return Txn(state.nextId(), m, delta, m.points, reason, note).also { state.transactions += it }
        }

        fun assign(c: Chore, child: Member, points: Int, due: String?) =
            Assignment(state.nextId(), fam, c, points, child, c.checklist.takeIf { it.isNotEmpty() }?.map { Step(it) }, due)
                .also { state.assignments += it }

        fun addMember(name: String, role: String, email: String?) =
            Member(state.nextId(), fam, name, role, email, true).also { state.members += it }

        /** A day counts once; reaching a milestone earns a bonus spin while streaks are on. */
        fun countStreak(m: Member) {
            val d = today()
            if (m.streakDay == d) return
            m.streak = if (m.streakDay == d.minusDays(1)) m.streak + 1 else 1
            m.streakDay = d
            m.bestStreak = maxOf(m.bestStreak, m.streak)
            if (flag("streaks") && (m.streak in MILESTONES || m.streak % 30 == 0)) m.bonusSpins++
        }

        /** Chores nobody has open (per-child chores: per child) and not up for auction, with who may pick each. */
        fun draft() = chores().mapNotNull { c ->
            val open = state.assignments.filter { it.chore === c && it.status != "approved" }
            if ((!c.perChild && open.isNotEmpty()) || state.auctions.any { it.chore === c && it.status == "open" }) return@mapNotNull null
            val who = children().filter { ch -> (c.eligible?.contains(ch.id) ?: true) && open.none { it.child === ch } }.map { it.id }
            if (who.isEmpty()) null else c to who
        }

        fun picked(c: Chore, child: Member): JsonObject {
            val a = assign(c, child, c.points, null)
            return o("chore" to brief(c), "assignment_id" to a.id, "child_id" to child.id)
        }

        fun familyGoal(): JsonObject {
            val from = weekStart()
            val due = state.assignments.filter { a -> a.family === fam && a.dueDate?.let { LocalDate.parse(it) in from..from.plusDays(6) } == true }
            fun onTime(a: Assignment) = a.completedAt?.let { it.atZone(zone()).toLocalDate() <= LocalDate.parse(a.dueDate) } == true
            val done = due.count(::onTime)
            val missed = due.count { !onTime(it) && (it.completedAt != null || LocalDate.parse(it.dueDate) < today()) }
            return o(
                "enabled" to flag("family_goal"), "reward" to setting("family_goal_reward")?.contentOrNull,
                "due" to due.size, "done_on_time" to done, "missed" to missed, "met" to (due.isNotEmpty() && done == due.size),
            )
        }

        fun signIn(): JsonObject {
            val claims = runCatching {
                Json.parseToJsonElement(Base64.getUrlDecoder().decode(text("id_token", "id_token").split('.')[1]).decodeToString()).jsonObject
            }.getOrNull() ?: fail(401, "invalid_token", "The sign-in token can't be read")
            val email = claims["email"]?.jsonPrimitive?.contentOrNull?.lowercase() ?: fail(401, "invalid_token", "The sign-in token names no account")
            val name = claims["name"]?.jsonPrimitive?.contentOrNull ?: email.substringBefore('@')
            val code = str("family_code")?.trim()?.ifEmpty { null }
            val m = state.members.find { it.googleEmail == email } ?: when {
                code == null -> fail(403, "registration_closed", "This Google account isn't in a family yet. Ask your family for a code.")
                familyCodes.any { it.equals(code, true) } -> {
                    val f = Family(state.nextId(), "$name's family").also { state.families += it }
                    Member(state.nextId(), f, name, "parent", email, false).also { state.members += it }
                }
                else -> {
                    val link = state.joinCodes.find { it.code.equals(code, true) && !it.used && it.expires > Instant.now() && it.member in state.members }
                        ?: fail(403, "family_code_invalid", "That family code isn't valid.")
                    link.used = true
                    link.member.also { it.googleEmail = email }
                }
            }
            m.pending = false
            val refreshToken = UUID.randomUUID().toString().also { state.refresh[it] = m }
            return tokens(m, refreshToken)
        }

        fun tokens(m: Member, refreshToken: String) = o(
            "access_token" to UUID.randomUUID().toString().also { state.access[it] = Session(m, Instant.now().plusSeconds(accessTtlSeconds)) },
            "refresh_token" to refreshToken, "user" to user(m),
        )

        fun route(): Any {
            when {
                on("POST", "api/auth/google") || on("POST", "api/auth/apple") -> return signIn()
                on("POST", "api/auth/refresh") -> {
                    val token = bearer() ?: ""
                    val m = state.refresh[token]?.takeIf { it in state.members } ?: fail(401, "invalid_refresh", "Sign in again")
                    return tokens(m, token)
                }
                on("GET", "download/android/latest.json") -> return Raw(latest(), "application/json")
            }
            me = state.access[bearer()]?.takeIf { it.expires > Instant.now() }?.member?.takeIf { it in state.members }
                ?: fail(401, "unauthorized", "Sign in again")
            if (seg.getOrNull(1) == "families" && seg.getOrNull(2)?.toIntOrNull()?.let { it != fam.id } == true) notFound()
            return when {
                on("GET", "api/auth/me") -> user(me)

                // ---- family ----
                on("GET", "api/families/#") -> o("family" to family(fam))
                on("PATCH", "api/families/#") -> { fam.name = text("name", "Name"); o("family" to family(fam)) }
                on("DELETE", "api/families/#") -> {
                    if (str("confirm") != "DELETE") fail(400, "confirm_required", "Type DELETE to confirm")
                    val f = fam
                    state.transactions.removeAll { it.member.family === f }
                    state.devices.removeAll { it.member.family === f }
                    state.joinCodes.removeAll { it.member.family === f }
                    state.members.removeAll { it.family === f }
                    state.chores.removeAll { it.family === f }
                    state.assignments.removeAll { it.family === f }
                    state.rewards.removeAll { it.family === f }
                    state.redemptions.removeAll { it.family === f }
                    state.lists.removeAll { it.family === f }
                    state.auctions.removeAll { it.family === f }
                    state.calendars.removeAll { it.family === f }
                    state.displays.removeAll { it.family === f }
                    state.families.remove(f)
                    ok()
                }
                on("GET", "api/families/#/members") -> o("members" to members().map(::user))
                on("POST", "api/families/#/invite") -> {
                    val email = text("google_email", "Gmail address").lowercase()
                    if (!email.endsWith("@gmail.com") || email.length <= "@gmail.com".length) fail(400, "not_gmail", "Please enter a Gmail address")
                    if (state.members.any { it.googleEmail == email }) fail(409, "email_in_use", "That email is already in use")
                    o("user" to user(addMember(email.substringBefore('@'), str("role") ?: "child", email)))
                }
                on("PATCH", "api/families/#/members/#") -> {
                    val m = members().find { it.id == ids[1] } ?: notFound()
                    val name = text("username", "Name")
                    if (members().any { it !== m && it.username.equals(name, true) }) fail(409, "name_taken", "Someone in your family already has that name")
                    m.username = name
                    o("user" to user(m))
                }
                on("POST", "api/families/#/leave") -> {
                    if (me.role == "parent" && members().none { it !== me && it.role == "parent" && !it.pending }) {
                        fail(409, "only_parent", "You're the only parent. Delete the family instead.")
                    }
                    state.members.remove(me)
                    ok()
                }
                on("POST", "api/families/#/invite-links") -> {
                    val m = int("member_id")?.let { memberOf(it) }
                        ?: addMember(text("name", "Name"), str("role") ?: "child", null)
                    val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                    val link = JoinCode(code, m, Instant.now().plus(14, ChronoUnit.DAYS)).also { state.joinCodes += it }
                    o("invite" to o("url" to "${base}join?code=$code", "expires_at" to link.expires, "member" to user(m)))
                }
                on("GET", "api/families/#/reminders") -> reminders()
                on("PUT", "api/families/#/reminders") -> { fam.reminders.putAll(body); reminders() }

                // ---- chores ----
                on("GET", "api/chores/") -> o("chores" to chores().map(::chore))
                on("POST", "api/chores/") -> {
                    val c = Chore(
                        state.nextId(), fam, text("title", "Title"), str("description"), int("points") ?: 10,
                        bool("requires_proof") ?: false, str("frequency") ?: "anytime", bool("per_child") ?: false,
                        bool("auto_assign") ?: false, strs("checklist") ?: emptyList(),
                    )
                    state.chores += c
                    o("chore" to chore(c))
                }
                on("PATCH", "api/chores/#") -> {
                    val c = findChore()
                    c.title = text("title", "Title")
                    int("points")?.let { c.points = it }
                    str("frequency")?.let { c.frequency = it }
                    bool("per_child")?.let { c.perChild = it }
                    strs("checklist")?.let { c.checklist = it }
                    bool("auto_assign")?.let { c.autoAssign = it }
                    o("chore" to chore(c))
                }
                on("DELETE", "api/chores/#") -> { state.chores.remove(findChore()); ok() }
                on("PUT", "api/chores/#/eligibility") -> {
                    val c = findChore()
                    c.eligible = if (bool("everyone") == true) null else ints("child_ids")
                    o("chore" to chore(c))
                }
                on("POST", "api/chores/#/assign") -> {
                    val c = findChore()
                    o("assignment" to asg(assign(c, memberOf(int("child_id")), c.points, dueDate(str("due_date")))))
                }

                // ---- assignments ----
                on("GET", "api/chores/assignments/") -> o("assignments" to state.assignments.filter {
                    it.family === fam && (me.role != "child" || it.child === me) && (query["status"]?.equals(it.status) ?: true)
                }.map(::asg))
                on("PUT", "api/chores/assignments/#/checklist/#") -> {
                    val a = findAsg()
                    val step = a.checklist?.getOrNull(ids[1]) ?: notFound()
                    step.done = bool("done") ?: fail(400, "done_required", "done required")
                    o("assignment" to asg(a))
                }
                on("POST", "api/chores/assignments/#/complete") -> {
                    val a = findAsg()
                    if (a.status != "pending") fail(409, "already_sent", "That chore was already sent in.")
                    if (a.checklist?.any { !it.done } == true) fail(409, "checklist_open", "Tick off every step first.")
                    a.status = "completed"
                    a.completedAt = Instant.now()
                    o("assignment" to asg(a))
                }
                on("POST", "api/chores/assignments/#/approve") -> {
                    val a = findAsg()
                    if (a.status != "completed") fail(409, "not_completed", "That chore isn't waiting for approval.")
                    a.status = "approved"
                    a.approvedAt = Instant.now()
                    credit(a.child, a.points, "chore_approved", a.chore.title)
                    countStreak(a.child)
                    o("assignment" to asg(a), "child_points" to a.child.points)
                }
                on("POST", "api/chores/assignments/#/reject") -> {
                    val a = findAsg()
                    if (a.status != "completed") fail(409, "not_completed", "That chore isn't waiting for approval.")
                    a.status = "pending"
                    a.completedAt = null
                    o("assignment" to asg(a))
                }
                on("PATCH", "api/chores/assignments/#") -> {
                    val a = findAsg()
                    if (a.status != "pending") fail(409, "already_sent", "That chore was already sent in.")
                    a.dueDate = dueDate(str("due_date"))
                    o("assignment" to asg(a))
                }
                on("DELETE", "api/chores/assignments/#") -> {
                    val a = findAsg()
                    if (a.status != "pending") fail(409, "already_sent", "That chore was already sent in.")
                    state.assignments.remove(a)
                    ok()
                }
                on("POST", "api/chores/assignments/#/proof") -> {
                    val a = findAsg()
                    val boundary = (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").trim('"')
                    if (boundary.isEmpty()) fail(400, "bad_request", "Expected a multipart upload")
                    // ISO-8859-1 maps each byte to one char, so the photo's bytes come back unchanged.
                    val part = String(raw, Charsets.ISO_8859_1).split("--$boundary")
                        .find { Regex("""\bname="?proof\b""").containsMatchIn(it.substringBefore("\r\n\r\n")) }
                        ?: fail(400, "proof_required", "No photo in the upload")
                    val head = part.substringBefore("\r\n\r\n")
                    val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                    if (bytes.size > maxProofBytes) fail(413, "too_large", "Photo is too large")
                    a.proof = bytes
                    a.proofName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "proof"
                    a.proofType = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(head)?.groupValues?.get(1)?.trim() ?: "application/octet-stream"
                    o("assignment" to asg(a))
                }
                on("GET", "api/chores/assignments/#/proof") -> findAsg().let { Raw(it.proof ?: notFound(), it.proofType ?: "image/jpeg") }

                // ---- rewards ----
                on("GET", "api/rewards/") -> o("rewards" to state.rewards.filter { it.family === fam }.map(::reward))
                on("POST", "api/rewards/") -> {
                    val r = Reward(state.nextId(), fam, text("title", "Title"), str("description") ?: "", int("cost") ?: fail(400, "cost_required", "Cost required"))
                    state.rewards += r
                    o("reward" to reward(r))
                }
                on("PATCH", "api/rewards/#") -> {
                    val r = findReward()
                    r.title = text("title", "Title")
                    str("description")?.let { r.description = it }
                    int("cost")?.let { r.cost = it }
                    o("reward" to reward(r))
                }
                on("DELETE", "api/rewards/#") -> { state.rewards.remove(findReward()); ok() }
                on("POST", "api/rewards/#/redeem") -> {
                    val r = findReward()
                    if (state.redemptions.any { it.reward === r && it.child === me && it.status == "pending" }) {
                        fail(409, "already_requested", "You've already requested this reward.")
                    }
                    if (me.points < r.cost) fail(400, "not_enough_points", "Not enough points yet.")
                    val q = Redemption(state.nextId(), fam, r, me).also { state.redemptions += it }
                    o("request" to redemption(q), "child_points" to me.points)
                }
                on("GET", "api/rewards/requests/") -> o("requests" to state.redemptions.filter {
                    it.family === fam && (me.role != "child" || it.child === me) && (query["status"]?.equals(it.status) ?: true)
                }.map(::redemption))
                on("POST", "api/rewards/requests/#/resolve") -> {
                    val q = state.redemptions.find { it.id == ids[0] && it.family === fam } ?: notFound()
                    if (q.status != "pending") fail(409, "already_resolved", "That request was already handled.")
                    when (str("action")) {
                        "approve" -> {
                            if (q.child.points < q.cost) fail(400, "not_enough_points", "${q.child.username} doesn't have enough points.")
                            credit(q.child, -q.cost, "reward_redeemed", q.title)
                            q.status = "approved"
                        }
                        "reject" -> q.status = "rejected"
                        else -> fail(400, "bad_action", "action must be approve or reject")
                    }
                    q.resolvedAt = Instant.now()
                    o("request" to redemption(q), "child_points" to q.child.points)
                }

                // ---- points ----
                on("GET", "api/points/history/") -> {
                    val who = query["child_id"]?.let { memberOf(it.toInt()) } ?: me
                    val limit = query["limit"]?.toInt() ?: 50
                    o(
                        "transactions" to state.transactions.filter { it.member === who }.sortedByDescending { it.id }.take(limit).map(::txn),
                        "total" to who.points,
                    )
                }
                on("POST", "api/points/adjust") -> {
                    val child = memberOf(int("child_id"))
                    val delta = int("delta") ?: fail(400, "delta_required", "delta required")
                    if (child.points + delta < 0) fail(400, "negative_balance", "The balance can't go below zero")
                    val t = credit(child, delta, "adjustment", str("note"))
                    o("transaction" to txn(t), "child_points" to child.points)
                }
                on("GET", "api/leaderboard/weekly") -> {
                    val from = weekStart().atStartOfDay(zone()).toInstant()
                    val rows = children().map { c ->
                        c to state.transactions.filter { it.member === c && it.delta > 0 && it.at >= from }.sumOf { it.delta }
                    }.sortedByDescending { it.second }
                    o("leaderboard" to rows.mapIndexed { i, (c, p) -> o("child_id" to c.id, "name" to c.username, "points" to p, "rank" to i + 1) })
                }

                // ---- lists ----
                on("GET", "api/lists/") -> o("lists" to state.lists.filter { it.family === fam }.map(::list))
                on("POST", "api/lists/") -> o("list" to list(FamilyList(state.nextId(), fam, text("name", "Name")).also { state.lists += it }))
                on("PATCH", "api/lists/#") -> findList().let { it.name = text("name", "Name"); o("list" to list(it)) }
                on("DELETE", "api/lists/#") -> { state.lists.remove(findList()); ok() }
                on("POST", "api/lists/#/items") -> {
                    val l = findList()
                    val t = text("text", "Text")
                    val dup = l.items.find { !it.done && it.text.equals(t, true) }
                    val i = dup ?: Item(state.nextId(), l, t, me.username).also { l.items += it }
                    o("item" to item(i), "list" to list(l), "duplicate" to (dup != null))
                }
                on("PATCH", "api/lists/items/#") -> {
                    val i = findItem()
                    bool("done")?.let { i.done = it }
                    str("text")?.trim()?.ifEmpty { null }?.let { i.text = it }
                    o("item" to item(i), "list" to list(i.list))
                }
                on("DELETE", "api/lists/items/#") -> findItem().let { it.list.items.remove(it); ok() }
                on("POST", "api/lists/#/clear-done") -> findList().let { l -> l.items.removeAll { it.done }; o("list" to list(l)) }

                // ---- games ----
                on("GET", "api/games/") -> o(
                    "settings" to JsonObject(fam.games), "wheel" to WHEEL,
                    "children" to (if (me.role == "child") listOf(me) else children()).map(::gameChild), "family_goal" to familyGoal(),
                )
                on("PUT", "api/games/settings") -> { fam.games.putAll(body); o("settings" to JsonObject(fam.games)) }
                on("POST", "api/games/spin") -> {
                    if (me.role != "child") fail(403, "children_only", "Only children spin the wheel")
                    if (me.bonusSpins <= 0) fail(409, "no_spins", "No spins left")
                    me.bonusSpins--
                    val segment = WHEEL.indices.random()
                    val won = WHEEL[segment]
                    val given = won.coerceAtMost(cap() - bonusThisWeek(me)).coerceAtLeast(0)
                    if (given > 0) credit(me, given, "bonus_spin", null)
                    o("segment" to segment, "won" to won, "given" to given, "wheel" to WHEEL, "points" to me.points, "status" to gameChild(me))
                }

                // ---- dashboard ----
                on("GET", "api/dashboard/board") -> o(
                    "children" to (if (me.role == "child") listOf(me) + (children() - me) else children()).map(::boardChild),
                    "parents" to members().filter { it.role == "parent" && !it.pending }.map { o("id" to it.id, "name" to it.username) },
                    "games" to o(*listOf("chore_wheel", "mystery_cards", "draft_order", "auction").map { it to flag(it) }.toTypedArray()),
                    "draft_chores" to draft().map { (c, who) -> o("id" to c.id, "title" to c.title, "points" to c.points, "available_child_ids" to who) },
                )
                on("POST", "api/dashboard/plinko") -> {
                    val child = memberOf(int("child_id"))
                    val wanted = ints("chore_ids") ?: emptyList()
                    val pool = draft().filter { (c, who) -> c.id in wanted && child.id in who }
                    if (pool.isEmpty()) fail(409, "chores_changed", "Those chores just changed.")
                    picked(pool.random().first, child)
                }
                on("POST", "api/dashboard/draft/order") -> o("order" to children().shuffled().map(::boardChild))
                on("POST", "api/dashboard/draft/pick") -> {
                    val child = memberOf(int("child_id"))
                    val c = draft().find { (c, who) -> c.id == int("chore_id") && child.id in who }?.first
                        ?: fail(409, "taken", "That one was just taken. Pick another.")
                    picked(c, child)
                }

                // ---- auctions ----
                on("GET", "api/auctions/") -> o(
                    "auctions" to state.auctions.filter { it.family === fam }.reversed().map(::auction), "enabled" to flag("auction"),
                )
                on("POST", "api/auctions/") -> {
                    val c = chores().find { it.id == int("chore_id") } ?: notFound()
                    if (state.auctions.any { it.chore === c && it.status == "open" }) fail(409, "auction_open", "That chore is already up for auction.")
                    o("auction" to auction(Auction(state.nextId(), fam, c).also { state.auctions += it }))
                }
                on("POST", "api/auctions/#/bid") -> {
                    val a = findAuction()
                    if (a.status != "open") fail(409, "auction_closed", "Bidding has ended.")
                    val child = int("child_id")?.let { memberOf(it) } ?: me
                    if (child.role != "child") fail(403, "children_only", "Only children bid")
                    a.bids[child] = int("amount")?.takeIf { it >= 0 } ?: fail(400, "bad_amount", "Enter a number of points")
                    o("auction" to auction(a))
                }
                on("POST", "api/auctions/#/close") -> {
                    val a = findAuction()
                    if (a.status != "open") fail(409, "auction_closed", "Bidding has ended.")
                    val win = a.bids.minByOrNull { it.value } ?: fail(409, "no_bids", "No bids yet.")
                    a.status = "closed"
                    a.winner = win.key
                    a.winningBid = win.value
                    assign(a.chore, win.key, win.value, null)
                    o("auction" to auction(a))
                }
                on("DELETE", "api/auctions/#") -> { state.auctions.remove(findAuction()); ok() }

                // ---- calendars and agenda ----
                on("GET", "api/calendars/") -> o("calendars" to cals().map(::cal), "timezone" to fam.timezone)
                on("GET", "api/calendars/suggestions") -> o("suggestions" to members().mapNotNull { m ->
                    m.googleEmail?.let { "https://calendar.google.com/calendar/ical/${URLEncoder.encode(it, Charsets.UTF_8)}/public/basic.ics" }
                        ?.takeIf { url -> cals().none { it.url == url } }?.let { o("name" to m.username, "url" to it) }
                })
                on("POST", "api/calendars/") -> {
                    val c = Calendar(state.nextId(), fam, text("name", "Name"), text("url", "iCal link"), str("color") ?: "#2E9E44")
                    state.calendars += c
                    o("calendar" to cal(c))
                }
                on("DELETE", "api/calendars/#") -> { state.calendars.remove(cals().find { it.id == ids[0] } ?: notFound()); ok() }
                on("PUT", "api/calendars/timezone") -> {
                    val tz = text("timezone", "Time zone")
                    runCatching { ZoneId.of(tz) }.getOrNull() ?: fail(400, "bad_timezone", "Unknown time zone: $tz")
                    fam.timezone = tz
                    o("timezone" to tz)
                }
                on("GET", "api/dashboard/agenda") -> agenda((query["days"]?.toIntOrNull() ?: 7).coerceIn(1, 62))

                // ---- displays, devices ----
                on("GET", "api/dashboard/displays") -> o("displays" to state.displays.filter { it.family === fam }.map(::display))
                on("POST", "api/dashboard/displays") -> {
                    val d = Display(state.nextId(), fam, text("name", "Name"), UUID.randomUUID().toString()).also { state.displays += it }
                    o("display" to display(d), "token" to d.token)
                }
                on("DELETE", "api/dashboard/displays/#") -> {
                    state.displays.remove(state.displays.find { it.id == ids[0] && it.family === fam } ?: notFound())
                    ok()
                }
                on("POST", "api/devices/register") -> {
                    val t = text("token", "token")
                    state.devices.removeAll { it.token == t }
                    state.devices += Device(me, t, str("platform") ?: "android")
                    ok()
                }
                on("DELETE", "api/devices/register") -> { state.devices.removeAll { it.member === me && it.token == str("token") }; ok() }

                else -> notFound()
            }
        }

        // ---- agenda: events from each calendar's iCal link, on the family's days ----
        fun agenda(days: Int): JsonObject {
            val z = zone()
            val errors = mutableListOf<JsonObject>()
            val events = mutableListOf<Ev>()
            for (c in cals()) {
                try {
                    events += ical(readLink(c.url), z, c)
                } catch (e: Exception) {
                    errors += o("calendar" to c.name, "message" to (if (e is java.io.FileNotFoundException) "Not found: " else "") + (e.message ?: e.toString()))
                }
            }
            val from = today()
            return o(
                "timezone" to fam.timezone,
                "days" to (0 until days).map { i ->
                    val d = from.plusDays(i.toLong())
                    o("date" to d, "events" to events.filter { d >= it.first && d <= it.last }.sortedBy { it.key }.map { it.json })
                },
                "errors" to errors, "has_calendars" to cals().isNotEmpty(),
            )
        }

        /** A file link, or an http link to this machine; anything else can't be read here. */
        fun readLink(url: String): String {
            val u = URI(url.trim())
            val host = u.host ?: ""
            return when {
                u.scheme == "file" -> File(u).readText()
                u.scheme in setOf("http", "https") && (host == "localhost" || host == "[::1]" || host.startsWith("127.")) ->
                    u.toURL().openConnection().apply { connectTimeout = 5000; readTimeout = 5000 }.getInputStream().use { it.readBytes().decodeToString() }
                else -> throw IOException("Can't reach ${host.ifEmpty { url }} from here")
            }
        }

        fun ical(text: String, z: ZoneId, c: Calendar): List<Ev> {
            if ("BEGIN:VCALENDAR" !in text) throw IOException("Not an iCal file")
            val out = mutableListOf<Ev>()
            var props: MutableMap<String, Pair<String, String>>? = null
            for (line in text.replace("\r\n", "\n").replace(Regex("\n[ \t]"), "").lines()) {
                val p = props
                when {
                    line == "BEGIN:VEVENT" -> props = mutableMapOf()
                    line == "END:VEVENT" -> { if (p != null) out += event(p, z, c); props = null }
                    p != null && ':' in line -> line.substringBefore(':').let { k -> p[k.substringBefore(';').uppercase()] = k to line.substringAfter(':') }
                }
            }
            return out
        }

        /** A DATE value gives a LocalDate; a DATE-TIME (UTC, TZID or floating) a time in the family's zone. */
        fun time(kv: Pair<String, String>, z: ZoneId): Any {
            val (k, v) = kv
            if (v.length == 8) return LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE)
            val t = LocalDateTime.parse(v.removeSuffix("Z"), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
            val src = if (v.endsWith("Z")) ZoneOffset.UTC else Regex("TZID=([^;]+)").find(k)?.let { ZoneId.of(it.groupValues[1]) } ?: z
            return t.atZone(src).withZoneSameInstant(z)
        }

        fun event(p: Map<String, Pair<String, String>>, z: ZoneId, c: Calendar): Ev {
            fun unescape(s: String) = s.replace("\\n", " ").replace("\\N", " ").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\")
            val start = time(p["DTSTART"] ?: throw IOException("An event has no start"), z)
            val end = p["DTEND"]?.let { time(it, z) }
            val title = unescape(p["SUMMARY"]?.second ?: "")
            val where = p["LOCATION"]?.second?.let(::unescape)
            if (start is LocalDate) {
                // DTEND of an all-day event is the day after its last day.
                val last = maxOf(start, ((end as? LocalDate) ?: start.plusDays(1)).minusDays(1))
                return Ev(start, last, "", o("title" to title, "all_day" to true, "location" to where, "calendar" to c.name, "color" to c.color))
            }
            val s = start as ZonedDateTime
            return Ev(
                s.toLocalDate(), s.toLocalDate(), s.format(HHMM),
                o(
                    "title" to title, "all_day" to false, "start" to s.format(HHMM), "end" to (end as? ZonedDateTime)?.format(HHMM),
                    "location" to where, "calendar" to c.name, "color" to c.color,
                ),
            )
        }
    }
}

/** Starts a server (port: first argument, else stub.port, else any free one) and prints its base URL. */
fun main(args: Array<String>) {
    val server = ChoresServer(args.firstOrNull()?.toInt() ?: prop("stub.port", "0").toInt())
    server.start()
    println(server.baseUrl)
}
