// Stand-in for the MZip library: unzip extracts every entry with java.util.zip (no encrypted zips).
package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {

    public ZipArchive() {
    }

    // The password is ignored.
    public static void unzip(String zipPath, String destDir, String password) {
        try {
            File dest = new File(destDir).getCanonicalFile();
            dest.mkdirs();
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
                byte[] buf = new byte[8192];
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File out = new File(dest, entry.getName()).getCanonicalFile();
                    if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                        throw new IOException("Entry outside target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure is rethrown unchecked to the caller, unlike the MZip library, whose
            // unzip catches zip errors itself and only prints them.
            throw new RuntimeException(e);
        }
    }
}
