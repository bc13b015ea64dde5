// Stand-in for the app's bid server, which can't be had: a small HTTP server on 127.0.0.1 that
// answers the four calls of the app's Retrofit service, computing each answer from the request
// and its own wallets.
package bidserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate

class BidServer(
    port: Int = 8089,
    private val openingBalance: Int = 1000,
    private val minBid: Int = 10,
    private val maxBid: Int = 10000
) {
    private val gson = Gson()
    private val wallets = mutableMapOf<String, Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        answer("/Bid_window_currentdate") { bidWindow(it) }
        answer("/getDigits") { digits(it) }
        answer("/getSpDpTpDigits") { chart() }
        answer("/SubmitBidApi") { submit(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(path: String, handler: (JsonObject) -> JsonObject) {
        server.createContext(path) { exchange: HttpExchange ->
            val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            val body = synchronized(this) { handler(request) }.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    private fun wallet(token: String) = wallets.getOrPut(token) { openingBalance }

    private fun bidWindow(request: JsonObject) = JsonObject().apply {
        addProperty("status", "true")
        addProperty("wallet_amt", wallet(request.text("unique_token")))
        addProperty("min_bid_amount", minBid)
        addProperty("max_bid_amount", maxBid)
        addProperty("new_date", LocalDate.now().toString())
    }

    private fun digits(request: JsonObject): JsonObject {
        val number = request.text("number").toSet()
        val kind = request.text("panna")
        val combinations = PANNAS.filter { kindOf(it) == kind && it.all(number::contains) }
        return JsonObject().apply {
            addProperty("status", combinations.isNotEmpty())
            if (combinations.isEmpty()) {
                addProperty("msg", "No $kind panna can be made of ${request.text("number")}")
            } else {
                add("combinations", gson.toJsonTree(combinations))
            }
        }
    }

    private fun chart() = JsonObject().apply {
        for (kind in listOf("sp", "dp", "tp")) {
            add("${kind}_digits", gson.toJsonTree((0..9).map { digit ->
                mapOf(
                    "single_digit" to digit.toString(),
                    "numbersList" to PANNAS.filter { kindOf(it) == kind && it.sumOf { c -> c - '0' } % 10 == digit }
                )
            }))
        }
    }

    private fun submit(request: JsonObject): JsonObject {
        val bid = request.getAsJsonObject("new_result")
        val token = bid.text("unique_token")
        val total = bid.getAsJsonArray("result").sumOf { it.asJsonObject.text("points").toIntOrNull() ?: 0 }
        val covered = total <= wallet(token)
        if (covered) wallets[token] = wallet(token) - total
        return JsonObject().apply {
            addProperty("status", covered.toString())
            addProperty("msg", if (covered) "Bid of $total placed" else "Insufficient balance for $total")
        }
    }

    private fun JsonObject.text(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private companion object {
        // Pannas write their digits in ascending order, with 0 counted as the highest.
        const val ORDER = "1234567890"

        val PANNAS = ORDER.indices.flatMap { i ->
            (i until 10).flatMap { j -> (j until 10).map { k -> "${ORDER[i]}${ORDER[j]}${ORDER[k]}" } }
        }

        fun kindOf(panna: String) = when (panna.toSet().size) {
            3 -> "sp"
            2 -> "dp"
            else -> "tp"
        }
    }
}
