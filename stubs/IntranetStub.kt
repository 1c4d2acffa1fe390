/*
 * Stand-in for the company intranet's time-tracker API, which can't be had here: a small HTTP server
 * on the JDK's com.sun.net.httpserver that answers index.php as the app calls it. Users, time types
 * and projects come from a properties file (stubs/intranet.properties); sessions are random cookies
 * kept in memory; records it accepts are kept in `records` and printed.
 */
package intranet

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class IntranetStub(dataFile: String, port: Int) {
    private val data = Properties().apply { File(dataFile).reader().use { load(it) } }
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The records accepted, each as the form it came with. */
    val records = CopyOnWriteArrayList<Map<String, String>>()

    /** The Cookie headers of the last request of each task or target, joined by "; ". */
    val lastCookies = ConcurrentHashMap<String, String>()

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/index.php") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val query = parse(exchange.requestURI.rawQuery)
        val target = query["target"]
        val post = exchange.requestMethod == "POST"
        val form = if (post) parse(exchange.requestBody.reader().readText()) else emptyMap()
        val cookies = exchange.requestHeaders["Cookie"].orEmpty()
        val session = cookies.flatMap { it.split(";") }.map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") && it.substringAfter('=') in sessions }?.substringAfter('=')
        (query["task"] ?: target)?.let { lastCookies[it] = cookies.joinToString("; ") }

        val body = when {
            query["option"] != "com_timeworked" || query["view"] != "api" || query["source"] != "plugin" ->
                return exchange.sendResponseHeaders(404, -1)
            query["task"] == "auth" && post && form["logout"] == "1" -> {
                session?.let(sessions::remove)
                exchange.responseHeaders.add("Set-Cookie", "$COOKIE=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
                mapOf("result" to true)
            }
            query["task"] == "auth" && post -> {
                val user = form["username"].orEmpty()
                if (user.isEmpty() || data.getProperty("user.$user") != form["password"]) {
                    error(2, "Wrong username or password")
                } else {
                    val id = UUID.randomUUID().toString()
                    sessions += id
                    exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$id; Path=/; HttpOnly")
                    mapOf("result" to mapOf("name" to user))
                }
            }
            target !in listOf("type", "project", "report") || (target == "report") != post ->
                return exchange.sendResponseHeaders(404, -1)
            session == null -> error(1, "Not signed in")
            post -> report(form)
            else -> mapOf("result" to mapOf("items" to items(target!!)))
        }
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun report(form: Map<String, String>): Map<String, Any> {
        val hours = form["hours"]?.toDoubleOrNull()
        return when {
            data.getProperty("type.${form["type"]}") == null -> error(2, "Unknown time type")
            data.getProperty("project.${form["project"]}") == null -> error(2, "Unknown project")
            runCatching { LocalDate.parse(form["date"]) }.isFailure -> error(2, "The date must be yyyy-MM-dd")
            hours == null || hours <= 0 || hours > 24 -> error(2, "Hours must be above 0 and at most 24")
            else -> {
                records += form
                println("Record kept: $form")
                mapOf("result" to true)
            }
        }
    }

    private fun items(kind: String) = data.stringPropertyNames().filter { it.startsWith("$kind.") }
        .map { it.substringAfter('.').toInt() }.sorted()
        .map { mapOf("id" to it, "name" to data.getProperty("$kind.$it")) }

    private fun error(code: Int, message: String) = mapOf("error" to mapOf("code" to code), "message" to message)

    private fun parse(text: String?) = text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    companion object {
        const val COOKIE = "timetracker_session"
    }
}
