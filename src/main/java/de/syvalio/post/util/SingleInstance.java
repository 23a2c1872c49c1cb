package de.syvalio.post.util;

import de.syvalio.post.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the program to one running instance per user. The first start holds an exclusive lock on
 * the lock file; a later start writes its arguments to the argument file and stops, and the first
 * one, which watches that file, is told of them through its listeners.
 */
public final class SingleInstance {
    private static final Logger logger = LoggerFactory.getLogger(SingleInstance.class);

    private static final Collection<SingleInstanceListener> listeners = new CopyOnWriteArrayList<>();

    private SingleInstance() {
    }

    public abstract static class SIFileLock {
        /**
         * Held, with its channel, for the life of the process; releasing it would let another
         * instance start.
         */
        private static FileLock lock;

        protected final File argFile;

        protected SIFileLock(Config config) {
            argFile = new File(config.getConfigHome(), config.getLockFileName() + ".arg");
        }

        public void addSingleInstanceListener(SingleInstanceListener listener) {
            listeners.add(listener);
        }

        public void removeSingleInstanceListener(SingleInstanceListener listener) {
            listeners.remove(listener);
        }

        /**
         * Answers true when another process holds lockFile; args are then handed to it. Otherwise
         * this process takes the lock and starts watching for the arguments of later starts.
         */
        public boolean isRunning(String[] args, File lockFile) {
            try {
                if (!tryLock(lockFile)) {
                    writeArguments(args);
                    return true;
                }
                Files.deleteIfExists(argFile.toPath());
                FileMonitor.getInstance().start(argFile);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            return false;
        }

        private static synchronized boolean tryLock(File lockFile) throws IOException {
            final FileChannel channel = new RandomAccessFile(lockFile, "rw").getChannel();
            FileLock fileLock;
            try {
                fileLock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                fileLock = null;
            }
            if (fileLock == null) {
                channel.close();
                return false;
            }
            lock = fileLock;
            return true;
        }

        /**
         * Written beside the argument file first and then moved, so the watcher never reads half a
         * file.
         */
        private void writeArguments(String[] args) throws IOException {
            final File tmp = new File(argFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), Arrays.asList(args), StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), argFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /**
     * Polls the argument file on a daemon thread. A file that appears is read, deleted and handed
     * to every listener on the event thread.
     */
    public static final class FileMonitor implements Runnable {
        private static final long INTERVAL = 250;
        private static final FileMonitor instance = new FileMonitor();

        private volatile File file;
        private volatile Thread thread;

        private FileMonitor() {
        }

        public static FileMonitor getInstance() {
            return instance;
        }

        synchronized void start(File argFile) {
            if (thread == null) {
                file = argFile;
                thread = new Thread(this, "FileMonitor");
                thread.setDaemon(true);
                thread.start();
            }
        }

        public synchronized void shutdown() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void run() {
            while (thread == Thread.currentThread()) {
                try {
                    Thread.sleep(INTERVAL);
                    if (file.isFile()) {
                        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                        Files.deleteIfExists(file.toPath());
                        final String[] params = lines.toArray(new String[0]);
                        logger.debug("arguments of another start: {}", lines);
                        SwingUtilities.invokeLater(() -> listeners.forEach(l -> l.newActivation(params)));
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }
}
