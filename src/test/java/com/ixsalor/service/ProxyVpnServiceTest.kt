/*
 * Runs ProxyVpnService against a test TUN (Tun), a local proxy stub and a line echo server,
 * writing hand-built IPv4/TCP packets into the TUN and parsing what the service writes back.
 * `start` builds the service with the proxy extras and returns the newest Tun. `handshake` opens a
 * connection, and `Seg` decodes and checksums each reply. `stop` sends the STOP action and waits
 * for the packet loop to end. The tests check the TUN routes, relaying data through the proxy,
 * proxy authentication, FIN and close handling, and replacing a running VPN.
 */
package com.ixsalor.service

import android.content.Intent
import java.io.EOFException
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stubs.ProxyStub

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Tun.ShadowBuilder::class])
class ProxyVpnServiceTest {

    /** The far end the app talks to: answers "pong <line>" to each line, closes after "bye" and notes a close. */
    private val server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    /**
     * Each line the echo server received, plus "closed" per connection, in arrival order.
     */
    private val seen = CopyOnWriteArrayList<String>()
    private var service: ServiceController<ProxyVpnService>? = null

    @Before
    fun serve() {
        // The accept loop ends when `close` makes `accept` throw.
        thread(isDaemon = true) {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    s.use {
                        val lines = it.getInputStream().bufferedReader()
                        while (true) {
                            val line = lines.readLine() ?: break
                            seen += line
                            // "bye" gets no reply, and the socket is closed after it.
                            if (line == "bye") break
                            it.getOutputStream().write("pong $line\n".toByteArray())
                        }
                        seen += "closed"
                    }
                }
            }
        }
    }

    @After
    fun close() {
        server.close()
        // The newest TUN is closed too, so a packet loop still reading it ends.
        Tun.last?.close()
    }

    private fun proxy(port: Int, user: String? = null, pass: String? = null) = Intent().putExtra("proxy_host", "127.0.0.1")
        .putExtra("proxy_port", port).putExtra("proxy_user", user).putExtra("proxy_pass", pass)

    private fun start(port: Int, user: String? = null, pass: String? = null): Tun {
        service = Robolectric.buildService(ProxyVpnService::class.java, proxy(port, user, pass)).create().startCommand(0, 1)
        assertTrue(ProxyVpnService.isRunning)
        return Tun.last!!
    }

    private fun stop() {
        // The STOP action must clear `isRunning` at once, while the loop thread ends afterwards.
        service!!.withIntent(Intent("com.ixsalor.proxy.STOP")).startCommand(0, 2)
        assertFalse(ProxyVpnService.isRunning)
        Tun.awaitLoopEnd()
    }

    @Test
    fun tcpGoesThroughTheTunAndTheProxyAndBack() {
        ProxyStub.start(null, null).use { proxy ->
            val tun = start(proxy.port())
            // The routes cover every IPv4 address but the proxy's, so its socket stays off the TUN.
            val (routeLines, rest) = tun.settings.partition { it.startsWith("route ") }
            val routes = routeLines.map { it.substring(6).split("/") }
            assertEquals(listOf("address 10.8.0.2/24", "app com.ixsalor", "app com.yandex.browser"), rest)
            // Summing 2^(32 - prefix) over the routes gives 2^32 - 1, which is every IPv4 address
            // but one.
            assertEquals((1L shl 32) - 1, routes.sumOf { 1L shl (32 - it[1].toInt()) })
            assertTrue(routes.none { (ip, prefix) -> ipLong(ip) shr (32 - prefix.toInt()) == ipLong("127.0.0.1") shr (32 - prefix.toInt()) })
            val isn = tun.handshake(40001)
            // The SYN used seq 1000, so data starts at 1001. "ping\n" is 5 bytes.
            tun.write(packet(40001, server.localPort, 1001, isn + 1, PSH or ACK, "ping\n"))
            val (ack, data) = listOf(Seg(tun.read()), Seg(tun.read())).sortedBy { it.payload.length }
            // The ACK and the data arrive in either order, so they are sorted by payload length.
            // 1006 is 1001 plus 5.
            assertEquals(Seg("127.0.0.1", server.localPort, "10.8.0.2", 40001, isn + 1, 1006, ACK, ""), ack)
            assertEquals(Seg("127.0.0.1", server.localPort, "10.8.0.2", 40001, isn + 1, 1006, PSH or ACK, "pong ping\n"), data)
            // The proxy opened exactly one tunnel, to the echo server.
            assertEquals(listOf("127.0.0.1:${server.localPort}"), proxy.tunnels())

            // The client's FIN is answered with a FIN and closes the upstream connection.
            tun.write(packet(40001, server.localPort, 1006, isn + 11, FIN or ACK, ""))
            assertEquals(FIN or ACK, Seg(tun.read()).flags)
            waitFor { seen == listOf("ping", "closed") }
            stop()
        }
    }

    @Test
    fun withAUserTheProxyGetsBasicAuthAndAWrongPasswordResetsTheConnection() {
        ProxyStub.start("user", "secret").use { proxy ->
            start(proxy.port(), "user", "wrong").let { tun ->
                tun.handshake(40002)
                // With the wrong password, the proxy refuses the tunnel and the SYN gets RST/ACK
                // with ack 1001.
                assertEquals(RST or ACK to 1001L, Seg(tun.read()).let { it.flags to it.ack })
                assertEquals(emptyList<String>(), proxy.tunnels())
                stop()
                tun.close()
            }
            val tun = start(proxy.port(), "user", "secret")
            val isn = tun.handshake(40003)
            tun.write(packet(40003, server.localPort, 1001, isn + 1, PSH or ACK, "auth\n"))
            assertEquals("pong auth\n", listOf(Seg(tun.read()), Seg(tun.read())).joinToString("") { it.payload })
            assertEquals(listOf("127.0.0.1:${server.localPort}"), proxy.tunnels())
            stop()
        }
    }

    @Test
    fun anUpstreamCloseAndAFinWithDataEndTheConnectionOnBothSides() {
        ProxyStub.start(null, null).use { proxy ->
            val tun = start(proxy.port())
            val isn = tun.handshake(40004)
            tun.write(packet(40004, server.localPort, 1001, isn + 1, PSH or ACK, "bye\n"))
            // "bye\n" is 4 bytes, so both segments ack 1005. The echo server then closes, which
            // produces the FIN.
            val (ack, fin) = listOf(Seg(tun.read()), Seg(tun.read())).sortedBy { it.flags }
            assertEquals(listOf(ACK to 1005L, FIN or ACK to 1005L), listOf(ack.flags to ack.ack, fin.flags to fin.ack))

            val isn2 = tun.handshake(40005)
            tun.write(packet(40005, server.localPort, 1001, isn2 + 1, PSH or ACK, "hi\n"))
            assertEquals("pong hi\n", listOf(Seg(tun.read()), Seg(tun.read())).joinToString("") { it.payload })
            // The seq 1004 is 1001 plus "hi\n", and the ack isn2 + 9 is isn2 + 1 plus "pong hi\n".
            // The reply acks 1004 plus 4 bytes plus 1 for the FIN, which is 1009.
            tun.write(packet(40005, server.localPort, 1004, isn2 + 9, PSH or FIN or ACK, "bye\n"))
            assertEquals(FIN or ACK to 1009L, Seg(tun.read()).let { it.flags to it.ack })
            // The server saw the first connection's "bye" and close, then the second's "hi", "bye"
            // and close.
            waitFor { seen == listOf("bye", "closed", "hi", "bye", "closed") }
            stop()
        }
    }

    @Test
    fun aSecondStartReplacesTheRunningVpn() {
        ProxyStub.start(null, null).use { proxy ->
            val first = start(proxy.port())
            first.handshake(40006)
            // The first loop waits in its read again, as it does between packets.
            waitFor { Thread.getAllStackTraces().any { (t, stack) -> t.name == "ProxyVpnLoop" && stack.firstOrNull()?.methodName == "readBytes" } }
            service!!.withIntent(proxy(proxy.port())).startCommand(0, 2)
            val second = Tun.last!!
            assertTrue(second !== first)
            // The first TUN was closed by the second start, so reading it gives EOF.
            assertThrows(EOFException::class.java) { first.read() }
            waitFor { Thread.getAllStackTraces().keys.count { it.name == "ProxyVpnLoop" } == 1 }
            assertTrue(ProxyVpnService.isRunning)
            val isn = second.handshake(40007)
            second.write(packet(40007, server.localPort, 1001, isn + 1, PSH or ACK, "again\n"))
            assertEquals("pong again\n", listOf(Seg(second.read()), Seg(second.read())).joinToString("") { it.payload })
            stop()
        }
    }

    /** SYN from [srcPort] with seq 1000; checks the SYN-ACK (MSS 1360) and returns the service's ISN. */
    private fun Tun.handshake(srcPort: Int): Long {
        write(packet(srcPort, server.localPort, 1000, 0, SYN, ""))
        val raw = read()
        val synAck = Seg(raw)
        // The MSS value sits at byte 42: a 20-byte IP header, a 20-byte TCP header, then the
        // option's kind and length bytes.
        assertEquals(listOf(SYN or ACK, 1001L, 1360), listOf(synAck.flags, synAck.ack, ByteBuffer.wrap(raw).getShort(42).toInt()))
        return synAck.seq
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Fails after 10 seconds and reports what the echo server has seen so far.
        while (!done()) { check(System.currentTimeMillis() < end) { "not reached: $seen" }; Thread.sleep(20) }
    }

    /** A TCP segment as the service wrote it; its IP and TCP checksums are checked on the way in. */
    private data class Seg(val src: String, val srcPort: Int, val dst: String, val dstPort: Int, val seq: Long, val ack: Long, val flags: Int, val payload: String) {
        /**
         * Assumes a 20-byte IP header. The TCP data offset is the high nibble of byte 32 times 4,
         * and the flags are the low 6 bits of byte 33.
         */
        constructor(p: ByteArray) : this(ip(p, 12), u16(p, 20), ip(p, 16), u16(p, 22), u32(p, 24), u32(p, 28), p[33].toInt() and 0x3F,
            String(p, 20 + (p[32].toInt() shr 4) * 4, p.size - 20 - (p[32].toInt() shr 4) * 4)) {
            // The pseudo-header is the source and destination addresses, a zero byte, protocol 6
            // and the TCP length.
            val pseudo = p.copyOfRange(12, 20) + byteArrayOf(0, 6, ((p.size - 20) shr 8).toByte(), (p.size - 20).toByte())
            // A segment whose checksums are right sums to 0xFFFF, with its checksum field
            // included.
            assertEquals(listOf(0xFFFF, 0xFFFF), listOf(sum(p.copyOfRange(0, 20)), sum(pseudo + p.copyOfRange(20, p.size))))
        }
    }

    companion object {
        const val FIN = 0x01; const val SYN = 0x02; const val RST = 0x04; const val PSH = 0x08; const val ACK = 0x10

        /** IPv4/TCP from the TUN's address 10.8.0.2:[src] to 127.0.0.1:[dst]; the service reads no checksum. */
        fun packet(src: Int, dst: Int, seq: Long, ack: Long, flags: Int, payload: String): ByteArray {
            val data = payload.toByteArray()
            // Builds version/IHL 0x45, the total length, zero id and fragment fields, TTL 64,
            // protocol 6 and a zero checksum, then the TCP header. 0x50 gives a 5-word header, the
            // window is 0xFFFF, and the checksum and urgent pointer are 0.
            return ByteBuffer.allocate(40 + data.size)
                .put(0x45).put(0).putShort((40 + data.size).toShort()).putInt(0).put(64).put(6).putShort(0)
                .put(byteArrayOf(10, 8, 0, 2)).put(byteArrayOf(127, 0, 0, 1))
                .putShort(src.toShort()).putShort(dst.toShort()).putInt(seq.toInt()).putInt(ack.toInt())
                .put(0x50).put(flags.toByte()).putShort(-1).putInt(0).put(data).array()
        }

        private fun ipLong(ip: String) = ip.split(".").fold(0L) { v, b -> (v shl 8) or b.toLong() }
        private fun u16(p: ByteArray, o: Int) = ((p[o].toInt() and 0xFF) shl 8) or (p[o + 1].toInt() and 0xFF)
        private fun u32(p: ByteArray, o: Int) = (u16(p, o).toLong() shl 16) or u16(p, o + 2).toLong()
        private fun ip(p: ByteArray, o: Int) = (o until o + 4).joinToString(".") { (p[it].toInt() and 0xFF).toString() }
        private fun sum(b: ByteArray): Int {
            // A ones'-complement sum of 16-bit words. An odd last byte counts as the high byte of
            // a word.
            var s = (0 until b.size / 2).sumOf { u16(b, it * 2) } + if (b.size % 2 == 1) (b.last().toInt() and 0xFF) shl 8 else 0
            // Folds carries back into the low 16 bits until the sum fits.
            while (s > 0xFFFF) s = (s and 0xFFFF) + (s shr 16)
            return s
        }
    }
}
