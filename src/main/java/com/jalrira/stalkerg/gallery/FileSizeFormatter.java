/*
 * Formats a byte count as a rounded whole number of Bytes, kB, MB or GB.
 */
package com.jalrira.stalkerg.gallery;

class FileSizeFormatter {
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + "Bytes";
        } else if (bytes < 1048576) {
            // Adding 0.5 before the int cast rounds: 1536 bytes gives 1.5 + 0.5 = 2, so "2kB".
            return (int)((bytes / 1024.0) + 0.5) + "kB";
        } else if (bytes < 1073741824) {
            return (int)((bytes / 1048576.0) + 0.5) + "MB";
        } else {
            return (int)((bytes / 1073741824.0) + 0.5) + "GB";
        }
    }
}
