// Stand-in for the platform (kd.bos): a request to download several stored files as one zip.
package kd.bos.fileservice;

public class BatchDownloadRequest {

    private Dir[] dirs = new Dir[0];

    /** name: the zip's file name. */
    public BatchDownloadRequest(String name) {
    }

    public Dir[] getDirs() {
        return dirs;
    }

    public void setDirs(Dir[] dirs) {
        this.dirs = dirs;
    }

    /** A folder of the zip. */
    public static class Dir {
        private final String name;
        private File[] files = new File[0];

        public Dir(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public File[] getFiles() {
            return files;
        }

        public void setFiles(File[] files) {
            this.files = files;
        }
    }

    /** A stored file (by its file-service path) and its name in the zip. */
    public static class File {
        private final String name;
        private final String path;

        public File(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
