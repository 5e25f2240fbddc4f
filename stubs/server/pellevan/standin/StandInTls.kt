// Stands in for the public certificate authorities that vouch for the SDK's real hosts: one root
// certificate made here with okhttp-tls, kept in target/standin/root.p12 (or -Dstandin.dir) so that
// every server in one JVM, every test class and every Robolectric sandbox class loader share it, and
// a PKCS12 trust store holding only that root, which the JVM is pointed at.
package pellevan.standin

import java.io.File
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption.ATOMIC_MOVE
import java.nio.file.StandardCopyOption.REPLACE_EXISTING
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit.DAYS
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StandInTls {
    private val password = "standin".toCharArray()
    val dir: Path get() = Paths.get(System.getProperty("standin.dir") ?: "target/standin").toAbsolutePath()

    /** The SDK's host names: those of the hosts file the JVM resolves with, if any, and these. */
    val hosts: List<String>
        get() = (listOf(
            "track.pellevan.io", "live.example", "live.api.example", "catalogue.cdn.example", "catalog.api.example",
            "api.adserver.example", "api.ads-backend.example", "company.example", "localhost",
        ) + (System.getProperty("jdk.net.hosts.file")?.let(::File)?.takeIf { it.isFile }?.readLines().orEmpty()
            .flatMap { it.substringBefore('#').trim().split(Regex("\\s+")).drop(1) })).distinct()

    /**
     * Writes the trust store (the root only) and points javax.net.ssl.trustStore* at it. Must run before
     * the SDK builds its first OkHttpClient; StandInServer.start() calls it too. Returns the file.
     */
    @JvmStatic
    fun installTrustStore(): Path {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("root", root().certificate) }
        val file = dir.resolve("truststore.p12")
        val temp = Files.createTempFile(dir, "truststore", ".tmp")
        Files.newOutputStream(temp).use { store.store(it, password) }
        Files.move(temp, file, REPLACE_EXISTING, ATOMIC_MOVE)
        System.setProperty("javax.net.ssl.trustStore", file.toString())
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        return file
    }

    /** Server side of TLS: a fresh certificate for [hosts] (and 127.0.0.1), signed by the shared root. */
    fun serverCertificates(): HandshakeCertificates {
        val root = root()
        val server = HeldCertificate.Builder()
            .commonName(hosts.first())
            .apply { (hosts + "127.0.0.1").forEach { addSubjectAlternativeName(it) } }
            .duration(1, DAYS)
            .signedBy(root)
            .build()
        return HandshakeCertificates.Builder().heldCertificate(server, root.certificate).build()
    }

    /** The root, made once and kept in root.p12; the first writer wins (a hard link never replaces). */
    @Synchronized
    fun root(): HeldCertificate {
        val file = dir.resolve("root.p12")
        if (!Files.exists(file)) {
            Files.createDirectories(dir)
            val root = HeldCertificate.Builder().commonName("SayKit stand-in root").certificateAuthority(0)
                .duration(3650, DAYS).build()
            val store = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setKeyEntry("root", root.keyPair.private, password, arrayOf(root.certificate))
            }
            val temp = Files.createTempFile(dir, "root", ".tmp")
            Files.newOutputStream(temp).use { store.store(it, password) }
            try { Files.createLink(file, temp) } catch (_: FileAlreadyExistsException) {}
            Files.delete(temp)
        }
        val store = KeyStore.getInstance("PKCS12").apply { Files.newInputStream(file).use { load(it, password) } }
        val certificate = store.getCertificate("root") as X509Certificate
        return HeldCertificate(KeyPair(certificate.publicKey, store.getKey("root", password) as PrivateKey), certificate)
    }
}
