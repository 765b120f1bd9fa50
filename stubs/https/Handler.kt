// Stand-in for the file hosts (Google Drive, Dropbox, JSONBin), which can't be reached here.
// With -Djava.protocol.handler.pkgs=stubs every https URL reads the file <host><path and query>
// under the folder that the system property stubs.hosts names (default stubs/hosts); a missing
// file fails like a 404, and JSONBin answers only a request with a secret-key header.
package stubs.https

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

class Handler : URLStreamHandler() {
    override fun openConnection(url: URL): URLConnection = object : URLConnection(url) {
        // connect opens nothing here, unlike a real https connection; the file is opened only by
        // getInputStream.
        override fun connect() {}

        override fun getInputStream(): InputStream {
            if (url.host.contains("jsonbin") && getRequestProperty("secret-key") == null) {
                throw IOException("401: no secret-key")
            }
            return File(System.getProperty("stubs.hosts", "stubs/hosts"), url.host + url.file).inputStream()
        }
    }
}
