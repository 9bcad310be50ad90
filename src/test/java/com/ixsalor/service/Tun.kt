// Test-side stand-in for Android's TUN device (the VPN interface), which Robolectric cannot give.
package com.ixsalor.service

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.DataInputStream
import java.io.FileDescriptor
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Stand-in for Android's TUN device. establish() hands the service one end of a loopback socket
 * pair as its descriptor; the test writes and reads whole IPv4 packets at the other end. Closing
 * the service's descriptor ends its pending read, as closing a TUN does.
 */
class Tun {
    private val device: SocketChannel
    private val peer: SocketChannel

    init {
        ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use { server ->
            peer = SocketChannel.open(server.localAddress)
            device = server.accept()
        }
        peer.socket().soTimeout = 10_000
    }

    /** What the service set on the Builder before establish(). */
    val settings = mutableListOf<String>()

    private val input = DataInputStream(peer.socket().getInputStream())

    val descriptor: ParcelFileDescriptor = object : ParcelFileDescriptor(null as ParcelFileDescriptor?) {
        override fun getFileDescriptor(): FileDescriptor = fdOf(device)
        override fun close() { device.shutdownInput(); device.close() }
    }

    fun write(packet: ByteArray) { peer.write(ByteBuffer.wrap(packet)) }

    /** The next IPv4 packet the service wrote. */
    fun read(): ByteArray {
        val head = ByteArray(4).also { input.readFully(it) }
        val length = ((head[2].toInt() and 0xFF) shl 8) or (head[3].toInt() and 0xFF)
        return head + ByteArray(length - 4).also { input.readFully(it) }
    }

    fun close() { peer.close() }

    /** The Builder's settings go to the system, which the JVM lacks: they are noted here instead. */
    @Implements(VpnService.Builder::class)
    class ShadowBuilder {
        @RealObject lateinit var builder: VpnService.Builder

        @Implementation
        protected fun addAddress(address: String, prefix: Int) = builder.also { settings += "address $address/$prefix" }

        @Implementation
        protected fun addRoute(address: String, prefix: Int) = builder.also { settings += "route $address/$prefix" }

        @Implementation
        protected fun addAllowedApplication(packageName: String) = builder.also { settings += "app $packageName" }

        @Implementation
        protected fun establish(): ParcelFileDescriptor = Tun().also { it.settings += settings; settings.clear(); last = it }.descriptor

        private val settings = mutableListOf<String>()
    }

    companion object {
        /** The device the last establish() made. */
        @Volatile var last: Tun? = null

        /**
         * Waits until the service's packet loop has ended after a stop: its own teardown clears
         * the shared isRunning flag, which would otherwise hit a service started right after.
         */
        fun awaitLoopEnd() {
            val end = System.currentTimeMillis() + 10_000
            while (Thread.getAllStackTraces().keys.any { it.name == "ProxyVpnLoop" }) {
                check(System.currentTimeMillis() < end) { "the VPN loop did not end" }
                Thread.sleep(10)
            }
        }

        // The JDK keeps a socket channel's descriptor private; Unsafe reads it without opening
        // java.base's internals.
        private fun fdOf(channel: SocketChannel): FileDescriptor {
            val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
            return unsafe.getObject(channel, unsafe.objectFieldOffset(channel.javaClass.getDeclaredField("fd"))) as FileDescriptor
        }
    }
}
