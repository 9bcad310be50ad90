/*
 * Runs a VPN without root that captures IPv4 TCP traffic from the TUN interface for this app and
 * one other allowed package. It ends each connection locally with a minimal TCP handshake and
 * carries the bytes to the original destination through an HTTP CONNECT tunnel on an upstream
 * proxy. onStartCommand reads the proxy settings, and startVpn builds routes that leave DNS
 * servers and the proxy host outside the tunnel. A worker thread then feeds each packet to
 * handleIpPacket, which keeps one Session per four-tuple, answers SYNs, acknowledges client data
 * and forwards it. Each Session opens its own socket on its own thread and writes upstream bytes
 * back into the TUN as packets. The threads share the sessions map, the companion flags and the
 * TUN output stream, which writers lock so that packets stay whole.
 */
package com.ixsalor.service

import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Base64
import com.ixsalor.utils.FileLogger
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Userspace proxy — работает без root.
 * Перехватывает TCP-пакеты из TUN и перенаправляет через CONNECT через HTTP-proxy
 * с Proxy-Authorization.
 */
class ProxyVpnService : VpnService() {

    /**
     * Status that other components can poll without binding; the fields are volatile because the
     * worker and session threads write them. lastError holds the latest failure message and is
     * cleared on each successful start.
     */
    companion object {
        @Volatile var isRunning: Boolean = false
        @Volatile var lastError: String? = null
    }

    /**
     * Descriptor of the current TUN interface. A worker compares it by identity to tell whether a
     * later start has replaced its own descriptor.
     */
    private var vpnFd: ParcelFileDescriptor? = null
    private var worker: Thread? = null
    /**
     * Keyed "srcIp:srcPort-dstIp:dstPort" from the client's side. It is concurrent because the
     * packet loop and the session threads both remove entries.
     */
    private val sessions = ConcurrentHashMap<String, Session>()

    override fun onBind(intent: Intent?): IBinder? {
        FileLogger.log("ProxyVpn", "onBind called")
        return super.onBind(intent)
    }

    /**
     * START_NOT_STICKY on every path, so the system does not recreate the service with a null
     * intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.ixsalor.proxy.STOP") {
            stopVpn(); return START_NOT_STICKY
        }
        // A missing port extra reads as 0, so an absent host or port fails the check below. A
        // blank user becomes null, which later means no Proxy-Authorization header is sent.
        val host = intent?.getStringExtra("proxy_host")?.trim().orEmpty()
        val port = intent?.getIntExtra("proxy_port", 0) ?: 0
        val user = intent?.getStringExtra("proxy_user")?.trim()?.takeIf { it.isNotEmpty() }
        val pass = intent?.getStringExtra("proxy_pass")?.trim().orEmpty()
        if (host.isEmpty() || port <= 0) {
            lastError = "Некорректные параметры прокси"
            stopSelf()
            return START_NOT_STICKY
        }
        startVpn(host, port, user, pass.ifEmpty { null })
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopVpn()
        super.onDestroy()
    }

    private fun startVpn(host: String, port: Int, user: String?, pass: String?) {
        try {
            // A start while a VPN runs replaces it: its sessions and descriptor are closed first.
            stopVpn()
            // Only the listed packages are routed into the tunnel; other apps keep their normal
            // network.
            val builder = Builder()
                .setSession("PinPilot AI Proxy")
                .setMtu(1400)
                .addAddress("10.8.0.2", 24)
                .addAllowedApplication(packageName)
                .addAllowedApplication("com.yandex.browser")

            // Each address collected here is carved out of the route set, so packets to it never
            // enter the TUN.
            val excluded = collectExcludedIps(host)
            val routes = buildRoutes(excluded)
            routes.forEach { (ip, mask) -> builder.addRoute(ip, mask) }

            // establish() returns null when the app is not prepared for VPN use; the throw sends
            // this to the catch below, which records the error and stops the service.
            val fd = builder.establish() ?: throw IllegalStateException("establish() вернул null")
            vpnFd = fd
            isRunning = true
            lastError = null
            FileLogger.log("ProxyVpn", "VPN up: $host:$port routes=${routes.size} excluded=$excluded")

            // Reads and writes the TUN through streams over the same descriptor; loop runs until
            // isRunning turns false or the read hits end of stream.
            worker = Thread {
                try {
                    loop(
                        FileInputStream(fd.fileDescriptor),
                        FileOutputStream(fd.fileDescriptor),
                        host, port, user, pass
                    )
                } catch (e: Exception) {
                    lastError = e.message
                    FileLogger.log("ProxyVpn", "loop error: ${e.message}")
                } finally {
                    // Any exit from the loop, normal or by exception, tears down every session and
                    // the TUN descriptor, unless a later start has already replaced this one.
                    if (vpnFd === fd) stopVpn()
                }
            }.apply { isDaemon = true; name = "ProxyVpnLoop"; start() }
        } catch (e: Exception) {
            lastError = e.message
            isRunning = false
            FileLogger.log("ProxyVpn", "start error: ${e.message}")
            stopSelf()
        }
    }

    /**
     * Все DNS-серверы + сам host прокси — вне VPN, чтобы не было loop.
     */
    private fun collectExcludedIps(proxyHost: String): Set<String> {
        // Only the first resolved address of the proxy host is kept. Each lookup's failure is
        // swallowed on its own, so an empty set yields one route covering the whole space.
        val out = mutableSetOf<String>()
        runCatching {
            InetAddress.getByName(proxyHost).hostAddress?.let { out.add(it) }
        }
        runCatching {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val lp = cm.getLinkProperties(cm.activeNetwork)
            lp?.dnsServers?.forEach { out.add(it.hostAddress ?: return@forEach) }
        }
        return out
    }

    /** Разбиваем 0.0.0.0/0 на маршруты, исключая адреса dns/proxy. */
    private fun buildRoutes(excluded: Set<String>): List<Pair<String, Int>> {
        // Strings that are not dotted IPv4, such as IPv6 DNS servers, become null here and are
        // dropped, so they are not excluded.
        val excludedLongs = excluded.mapNotNull { ipToLong(it) }.toSet()
        val result = mutableListOf<Pair<String, Int>>()
        buildRoutesRec(excludedLongs, result, 0, 0L, 32)
        return result
    }

    private fun buildRoutesRec(
        excludedLongs: Set<Long>,
        routes: MutableList<Pair<String, Int>>,
        prefix: Int,
        base: Long,
        length: Int
    ) {
        // Splits a block of 2^length addresses in two until each half is free of excluded
        // addresses. With one excluded address the recursion adds one free half at each level,
        // giving 32 routes of prefixes 1 to 32 that together cover everything except that one
        // address.
        val span = 1L shl length
        val anyExcluded = excludedLongs.any { it >= base && it < base + span }
        if (!anyExcluded) {
            routes.add(longToIp(base) to prefix)
            return
        }
        // A /32 block that is itself excluded is dropped rather than added.
        if (length == 0) return
        val half = span shr 1
        buildRoutesRec(excludedLongs, routes, prefix + 1, base, length - 1)
        buildRoutesRec(excludedLongs, routes, prefix + 1, base + half, length - 1)
    }

    /**
     * Shifts each octet in 8 bits at a time, so a.b.c.d becomes a*2^24 + b*2^16 + c*2^8 + d. It
     * uses Long so that values at or above 2^31 stay positive.
     */
    private fun ipToLong(ip: String): Long? {
        val parts = ip.split(".")
        if (parts.size != 4) return null
        var v = 0L
        for (p in parts) {
            val b = p.toIntOrNull() ?: return null
            v = (v shl 8) or (b.toLong() and 0xFF)
        }
        return v
    }

    /**
     * Inverse of ipToLong, used for the base address of each route.
     */
    private fun longToIp(v: Long): String =
        "${(v shr 24) and 0xFF}.${(v shr 16) and 0xFF}.${(v shr 8) and 0xFF}.${v and 0xFF}"

    /**
     * Closing every session's socket ends its reader thread. Clearing isRunning makes loop exit
     * after its current read returns, and closing the descriptor makes that read fail or end.
     */
    private fun stopVpn() {
        isRunning = false
        sessions.values.forEach { it.close() }
        sessions.clear()
        vpnFd?.close()
        vpnFd = null
    }

    private fun loop(
        input: InputStream, output: OutputStream,
        host: String, port: Int, user: String?, pass: String?
    ) {
        // The buffer is reused, so each packet is copied to its exact length before handling.
        val buf = ByteArray(32767)
        while (isRunning) {
            val len = input.read(buf)
            if (len < 0) break
            // Reads shorter than 20 bytes cannot hold an IPv4 header and are skipped.
            if (len < 20) continue
            val pkt = buf.copyOf(len)
            handleIpPacket(pkt, output, host, port, user, pass)
        }
    }

    private fun handleIpPacket(
        pkt: ByteArray, tunOut: OutputStream,
        host: String, port: Int, user: String?, pass: String?
    ) {
        // Only IPv4 is handled; the version is the high nibble of the first byte, and the header
        // length is the low nibble counted in 4-byte words.
        val version = (pkt[0].toInt() shr 4) and 0xF
        if (version != 4) return
        val ihl = (pkt[0].toInt() and 0xF) * 4
        // Requires the IP header plus a minimal 20-byte TCP header before any TCP field is read.
        if (pkt.size < ihl + 20) return
        val proto = pkt[9].toInt() and 0xFF
        if (proto != 6) return // только TCP

        val srcIp = "${uint(pkt, 12)}.${uint(pkt, 13)}.${uint(pkt, 14)}.${uint(pkt, 15)}"
        val dstIp = "${uint(pkt, 16)}.${uint(pkt, 17)}.${uint(pkt, 18)}.${uint(pkt, 19)}"
        val srcPort = ((pkt[ihl].toInt() and 0xFF) shl 8) or (pkt[ihl + 1].toInt() and 0xFF)
        val dstPort = ((pkt[ihl + 2].toInt() and 0xFF) shl 8) or (pkt[ihl + 3].toInt() and 0xFF)
        val clientSeq = readUInt32(pkt, ihl + 4)
        val clientAck = readUInt32(pkt, ihl + 8)
        // The TCP data offset is the high nibble of byte 12, counted in 4-byte words; 0x50 gives
        // 20 bytes.
        val dataOffset = ((pkt[ihl + 12].toInt() shr 4) and 0xF) * 4
        val flags = pkt[ihl + 13].toInt() and 0xFF
        val hasPayload = (ihl + dataOffset) < pkt.size

        val key = "$srcIp:$srcPort-$dstIp:$dstPort"
        // A SYN carrying data is not treated as a new connection, and RST is checked first, so a
        // segment with both SYN and RST only closes the session.
        val isSyn = flags and 0x02 != 0 && !hasPayload
        val isFin = flags and 0x01 != 0
        val isRst = flags and 0x04 != 0

        if (isRst) {
            sessions.remove(key)?.close()
            return
        }
        if (isSyn) {
            // Старую сессию (retransmit) убираем
            sessions.remove(key)?.close()

            // The initial sequence number is taken from the clock, cut to 32 bits.
            val serverSeq = (System.currentTimeMillis() and 0xFFFFFFFFL)
            val session = Session(this, key, srcIp, srcPort, dstIp, dstPort, serverSeq)
            // The SYN takes one sequence number, so the client's first data byte is clientSeq + 1.
            session.clientSeq = (clientSeq + 1) and 0xFFFFFFFFL
            sessions[key] = session

            // SYN-ACK клиенту через TUN
            val synAck = buildTcpPacket(
                srcIp = dstIp, srcPort = dstPort, dstIp = srcIp, dstPort = srcPort,
                seq = session.ourSeq, ack = clientSeq + 1, flags = 0x12, payload = ByteArray(0),
                mss = 1360
            )
            // The SYN-ACK acknowledges clientSeq + 1; a SYN with seq 1000 gets ack 1001. MSS 1360
            // plus 40 header bytes stays within the 1400 MTU and matches the chunk size readerLoop
            // uses.
            tunOut.write(synAck)
            tunOut.flush()

            // Параллельно подключаемся к upstream proxy
            session.startConnection(tunOut, host, port, user, pass)
            FileLogger.log("ProxyVpn", "SYN $key -> $dstIp:$dstPort")
            return
        }

        // Segments for unknown keys, such as late packets after a RST or FIN, are ignored.
        val session = sessions[key] ?: return
        // The next expected byte is this segment's seq plus its payload length: seq 1001 with 100
        // bytes of data gives 1101. Pure ACKs leave it unchanged.
        if (hasPayload) session.clientSeq = clientSeq + (pkt.size - ihl - dataOffset)

        if (isFin) {
            // Data riding on the FIN still goes upstream, and the FIN takes one sequence number,
            // counted first so that a FIN the upstream's close sends at once acks it too.
            session.clientSeq = (session.clientSeq + 1) and 0xFFFFFFFFL
            if (hasPayload) session.writeToProxy(pkt.copyOfRange(ihl + dataOffset, pkt.size))
            session.sendFin(tunOut)
            sessions.remove(key)?.close()
            return
        }

        // Every data segment is acknowledged at once with the current serverSeq, whether or not
        // the upstream has received it yet.
        if (hasPayload) {
            val payload = pkt.copyOfRange(ihl + dataOffset, pkt.size)
            session.writeToProxy(payload)
            // ACK клиенту через TUN
            val ack = buildTcpPacket(
                srcIp = dstIp, srcPort = dstPort, dstIp = srcIp, dstPort = srcPort,
                seq = session.serverSeq, ack = session.clientSeq, flags = 0x10, payload = ByteArray(0)
            )
            // Locked on tunOut so that this ACK cannot interleave with packets written by session
            // reader threads.
            synchronized(tunOut) { tunOut.write(ack); tunOut.flush() }
        }
    }

    private fun uint(pkt: ByteArray, pos: Int): Int = pkt[pos].toInt() and 0xFF
    /**
     * Big-endian unsigned 32-bit read; Long keeps values above 2^31 positive.
     */
    private fun readUInt32(b: ByteArray, o: Int): Long {
        return ((b[o].toLong() and 0xFF) shl 24) or
               ((b[o+1].toLong() and 0xFF) shl 16) or
               ((b[o+2].toLong() and 0xFF) shl 8) or
               (b[o+3].toLong() and 0xFF)
    }

    /** Одна TCP-сессия VPN ↔ upstream-proxy. */
    private class Session(
        val service: ProxyVpnService,
        val key: String,
        val srcIp: String,
        val srcPort: Int,
        val dstIp: String,
        val dstPort: Int,
        val ourSeq: Long
    ) {
        /**
         * Set as soon as the socket is created, so close() can interrupt a connect or a CONNECT
         * exchange still in progress.
         */
        @Volatile var socket: Socket? = null
        @Volatile var proxyOut: OutputStream? = null
        /**
         * Switches to true once, under the pending lock; writeToProxy reads it under that same
         * lock.
         */
        @Volatile var connected = false
        @Volatile var closed = false
        /**
         * Sequence number of the next byte sent to the client.
         */
        @Volatile var serverSeq = 0L
        /**
         * Next byte expected from the client, which is also the ack value in every packet sent to
         * it.
         */
        @Volatile var clientSeq = 0L
        /**
         * Client payloads received before the CONNECT succeeded, kept in arrival order.
         */
        val pending = ConcurrentLinkedQueue<ByteArray>()

        fun startConnection(
            tunOut: OutputStream, host: String, port: Int, user: String?, pass: String?
        ) {
            // The SYN-ACK consumed one sequence number, so data starts at ourSeq + 1.
            serverSeq = (ourSeq + 1) and 0xFFFFFFFFL
            Thread {
                try {
                    // Stored at once so close() also ends a connection whose CONNECT fails. Protected,
                    // so it bypasses the TUN whatever address the proxy host resolves to.
                    val sock = Socket().also { socket = it }
                    service.protect(sock)
                    // Fails with an exception after a 10-second connect timeout; the catch then
                    // resets the client.
                    sock.connect(InetSocketAddress(host, port), 10000)
                    val out = sock.getOutputStream()
                    val inp = sock.getInputStream()

                    // HTTP CONNECT
                    val auth = if (user == null) "" else {
                        // NO_WRAP keeps the Base64 token on a single header line.
                        val token = Base64.encodeToString(
                            "$user:$pass".toByteArray(), Base64.NO_WRAP
                        )
                        "Proxy-Authorization: Basic $token\r\n"
                    }
                    // The original destination IP and port become the CONNECT target; the blank
                    // line ends the request headers.
                    val req = "CONNECT $dstIp:$dstPort HTTP/1.1\r\nHost: $dstIp:$dstPort\r\n$auth\r\n"
                    out.write(req.toByteArray())
                    out.flush()

                    // Читаем ответ до \r\n\r\n
                    val resp = readConnectResponse(inp)
                    // Only a 200 status under HTTP/1.1 or HTTP/1.0 counts as success; anything
                    // else, including an empty reply after the wait runs out, fails the session.
                    if (!resp.startsWith("HTTP/1.1 200") && !resp.startsWith("HTTP/1.0 200")) {
                        FileLogger.log("ProxyVpn", "CONNECT to $dstIp:$dstPort resp=${resp.take(120)}")
                        throw IllegalStateException("CONNECT failed")
                    }

                    // Under the queue's lock, so no chunk from writeToProxy lands between the drain
                    // and the switch to direct writes.
                    synchronized(pending) {
                        proxyOut = out
                        connected = true
                        FileLogger.log("ProxyVpn", "CONNECT ok $key -> $dstIp:$dstPort")

                        // сливаем буфер
                        while (pending.isNotEmpty()) out.write(pending.poll())
                        out.flush()
                    }

                    readerLoop(inp, tunOut)
                } catch (e: Exception) {
                    // When closed is already set, the exception came from close() shutting the
                    // socket, so no RST is sent.
                    if (!closed) {
                        FileLogger.log("ProxyVpn", "connect fail $key: ${e.message}")
                        // отправляем клиенту RST через TUN
                        val rst = service.buildTcpPacket(
                            srcIp = dstIp, srcPort = dstPort, dstIp = srcIp, dstPort = srcPort,
                            seq = serverSeq, ack = clientSeq, flags = 0x14,
                            payload = ByteArray(0)
                        )
                        // Flags 0x14 mean RST+ACK. A write failure here is swallowed because the
                        // TUN may already be closed.
                        synchronized(tunOut) { runCatching { tunOut.write(rst); tunOut.flush() } }
                        service.dropSession(key)
                        close()
                    }
                }
            }.apply { isDaemon = true; name = "proxy-connect-$key"; start() }
        }

        /**
         * Before CONNECT succeeds, payloads are queued. Afterwards they are written directly, and
         * a failed write drops and closes the session.
         */
        fun writeToProxy(payload: ByteArray) {
            synchronized(pending) {
                if (connected) {
                    runCatching {
                        proxyOut?.write(payload)
                        proxyOut?.flush()
                    }.onFailure {
                        service.dropSession(key)
                        close()
                    }
                } else {
                    pending.add(payload)
                }
            }
        }

        private fun readerLoop(input: InputStream, tunOut: OutputStream) {
            // Each read becomes one PSH+ACK segment of at most 1360 bytes, matching the MSS
            // advertised in the SYN-ACK.
            val buf = ByteArray(1360)
            while (!closed) {
                val n = input.read(buf)
                if (n < 0) break
                if (n == 0) continue
                val payload = buf.copyOf(n)
                val pkt = service.buildTcpPacket(
                    srcIp = dstIp, srcPort = dstPort,
                    dstIp = srcIp, dstPort = srcPort,
                    seq = serverSeq, ack = clientSeq, flags = 0x18, payload = payload
                )
                synchronized(tunOut) { tunOut.write(pkt); tunOut.flush() }
                // Advanced after each write: serverSeq 5001 followed by a 1360-byte chunk becomes
                // 6361, wrapping at 2^32.
                serverSeq = (serverSeq + n) and 0xFFFFFFFFL
            }
            // The upstream closed: the client gets a FIN and the session leaves the map.
            if (!closed) {
                sendFin(tunOut)
                service.dropSession(key)
            }
            close()
        }

        /**
         * Sends FIN+ACK (0x11) without advancing serverSeq, and ignores any write failure.
         */
        fun sendFin(tunOut: OutputStream) {
            runCatching {
                val pkt = service.buildTcpPacket(
                    srcIp = dstIp, srcPort = dstPort,
                    dstIp = srcIp, dstPort = srcPort,
                    seq = serverSeq, ack = clientSeq, flags = 0x11, payload = ByteArray(0)
                )
                synchronized(tunOut) { tunOut.write(pkt); tunOut.flush() }
            }
        }

        /**
         * Setting closed first lets the reader loop and the connect thread tell a local close from
         * an upstream failure.
         */
        fun close() {
            closed = true
            runCatching { socket?.close() }
        }

        /**
         * Polls available() instead of blocking. It sleeps 20 ms whenever nothing is waiting and
         * gives up after 300 iterations, about 6 seconds when idle. It stops once a blank line
         * ends the headers.
         */
        private fun readConnectResponse(inStream: InputStream): String {
            val sb = StringBuilder()
            val buf = ByteArray(4096)
            var waits = 300
            while (waits-- > 0) {
                if (inStream.available() > 0) {
                    val n = inStream.read(buf)
                    if (n > 0) {
                        // ISO-8859-1 maps each byte to one char, so a header split across reads
                        // still appends byte for byte.
                        sb.append(String(buf, 0, n, Charsets.ISO_8859_1))
                        if (sb.contains("\r\n\r\n")) break
                    }
                } else {
                    Thread.sleep(20)
                }
            }
            return sb.toString()
        }
    }

    // ===== Packet builder =====

    private fun checksum(data: ByteArray): Int {
        // Sums 16-bit big-endian words, with an odd last byte padded by a zero low byte. Bytes 01
        // 02 03 sum to 0x0102 + 0x0300 = 0x0402, which inverts to 0xFBFD.
        var sum = 0L
        var i = 0
        while (i < data.size - 1) {
            sum += ((data[i].toInt() and 0xFF) shl 8) or (data[i+1].toInt() and 0xFF)
            i += 2
        }
        if (i < data.size) sum += (data[i].toInt() and 0xFF) shl 8
        // Folds carries back into the low 16 bits until none remain.
        while ((sum shr 16) != 0L) sum = (sum and 0xFFFF) + (sum shr 16)
        return (sum.inv() and 0xFFFF).toInt()
    }

    /** Собирает IP+TCP пакет с контрольными суммами IP и TCP. */
    private fun buildTcpPacket(
        srcIp: String, srcPort: Int, dstIp: String, dstPort: Int,
        seq: Long, ack: Long, flags: Int, payload: ByteArray,
        mss: Int? = null
    ): ByteArray {
        // With the MSS option the TCP header is 24 bytes. A 100-byte payload without it gives 20 +
        // 20 + 100 = 140 bytes in total.
        val tcpOptionsLen = if (mss != null) 4 else 0
        val tcpHeaderLen = 20 + tcpOptionsLen
        val totalLen = 20 + tcpHeaderLen + payload.size
        val pkt = ByteArray(totalLen)

        // IPv4, IHL=5, TCP protocol, TTL=64
        pkt[0] = 0x45.toByte()
        pkt[1] = 0
        pkt[2] = (totalLen shr 8).toByte()
        pkt[3] = (totalLen and 0xFF).toByte()
        pkt[4] = 0; pkt[5] = 0
        // 0x40 in the flags byte sets Don't Fragment; identification and fragment offset stay
        // zero.
        pkt[6] = 0x40.toByte(); pkt[7] = 0
        pkt[8] = 64
        pkt[9] = 6 // TCP
        pkt[10] = 0; pkt[11] = 0
        // src + dst IPs
        val s = parseIp(srcIp); val d = parseIp(dstIp)
        s.copyInto(pkt, 12); d.copyInto(pkt, 16)

        val tcp = 20
        pkt[tcp] = (srcPort shr 8).toByte(); pkt[tcp+1] = (srcPort and 0xFF).toByte()
        pkt[tcp+2] = (dstPort shr 8).toByte(); pkt[tcp+3] = (dstPort and 0xFF).toByte()
        pkt[tcp+4] = (seq shr 24).toByte(); pkt[tcp+5] = (seq shr 16).toByte()
        pkt[tcp+6] = (seq shr 8).toByte(); pkt[tcp+7] = (seq and 0xFF).toByte()
        pkt[tcp+8] = (ack shr 24).toByte(); pkt[tcp+9] = (ack shr 16).toByte()
        pkt[tcp+10] = (ack shr 8).toByte(); pkt[tcp+11] = (ack and 0xFF).toByte()
        // The header length in 4-byte words goes in the high nibble: 20 bytes gives 0x50, and 24
        // bytes gives 0x60.
        pkt[tcp+12] = ((tcpHeaderLen shl 2) and 0xFF).toByte()
        pkt[tcp+13] = flags.toByte()
        // 64 in the high byte of the window field advertises 16384 bytes.
        pkt[tcp+14] = 64 // window
        pkt[tcp+15] = 0
        pkt[tcp+16] = 0; pkt[tcp+17] = 0 // csum
        pkt[tcp+18] = 0; pkt[tcp+19] = 0 // urgent

        if (mss != null) {
            val opt = tcp + 20
            // Option kind 2 with length 4 is the MSS option, followed by the 16-bit MSS value.
            pkt[opt] = 2
            pkt[opt+1] = 4
            pkt[opt+2] = (mss shr 8).toByte()
            pkt[opt+3] = (mss and 0xFF).toByte()
        }

        payload.copyInto(pkt, tcp + tcpHeaderLen)

        // TCP pseudo-header checksum
        val pseudo = ByteArray(12 + tcpHeaderLen + payload.size)
        // The pseudo-header holds the source and destination addresses, a zero byte, protocol 6
        // and the TCP length. The TCP checksum field is still zero when it is copied in.
        s.copyInto(pseudo, 0); d.copyInto(pseudo, 4)
        pseudo[8] = 0; pseudo[9] = 6
        pseudo[10] = ((tcpHeaderLen + payload.size) shr 8).toByte()
        pseudo[11] = ((tcpHeaderLen + payload.size) and 0xFF).toByte()
        pkt.copyInto(pseudo, 12, tcp, tcp + tcpHeaderLen + payload.size)
        val csum = checksum(pseudo)
        pkt[tcp+16] = (csum shr 8).toByte()
        pkt[tcp+17] = (csum and 0xFF).toByte()

        // IP header checksum
        val ipCsum = checksum(pkt.copyOfRange(0, 20))
        // Computed over the 20-byte header while its checksum field is still zero.
        pkt[10] = (ipCsum shr 8).toByte()
        pkt[11] = (ipCsum and 0xFF).toByte()
        return pkt
    }

    /**
     * Throws on a part that is not numeric. toByte() keeps only the low 8 bits of each part.
     */
    private fun parseIp(ip: String) = ip.split(".").map { it.toInt().toByte() }.toByteArray()

    /** Called by Session to remove itself from the sessions map and close it. */
    fun dropSession(key: String) {
        // Remove comes before close, so a second call for the same key finds nothing and does
        // nothing.
        sessions.remove(key)?.close()
    }
}
