// Stand-in for the tunnel engine (a native tun2socks program in such apps, which can't run here):
// it is started with the VPN interface's descriptor and the SOCKS proxy, and stopped on disconnect;
// it carries no packets.
package tun2socks

object Tun2Socks {
    /** The proxy the engine was started with, "user@host:port"; null while stopped. */
    var proxy: String? = null
        private set

    fun start(fd: Int, server: String, port: Int, username: String?, password: String?) {
        proxy = (if (username != null) "$username@" else "") + "$server:$port"
    }

    fun stop() {
        proxy = null
    }
}
