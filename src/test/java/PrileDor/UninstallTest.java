/*
 * Runs Uninstall end to end: a properties file written into the working directory points every
 * data path into a temporary folder, and constructing Uninstall does the work. One test plays the
 * DM with a UDP socket on IPportGUI+1 and expects a close message before anything is deleted. The
 * other sets a Windows os.name and checks the registry as a directory tree under the REGISTRY
 * environment variable.
 */
package PrileDor;

import static org.junit.Assert.*;

import Common100D.Configuration;
import Common100D.Configuration_management;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Writes the configuration file; the data to delete, and a file to keep, lie in tmp.
	private void writeConfiguration(int IPportGUI) throws Exception {
		new File(tmp.newFolder("files", "sub"), "a").createNewFile();
		tmp.newFolder("work");
		tmp.newFile("list");
		tmp.newFile("play");
		tmp.newFile("keep");
		Properties p = new Properties();
		p.setProperty("IPportGUI", "" + IPportGUI);
		p.setProperty("defaultFilePath", tmp.getRoot() + "/files");
		p.setProperty("workFilePath", tmp.getRoot() + "/work");
		p.setProperty("fileListFilename", tmp.getRoot() + "/list");
		p.setProperty("playerIniFilename", tmp.getRoot() + "/play");
		try (FileOutputStream out = new FileOutputStream(Configuration_management.CONFIG_FILENAME)) {
			p.store(out, null);
		}
	}

	private void assertDeleted() {
		// Only keep may remain, so files, work, list and play must be gone, and so must the
		// configuration file.
		assertArrayEquals(new String[] {"keep"}, tmp.getRoot().list());
		assertFalse(new File(Configuration_management.CONFIG_FILENAME).exists());
	}

	@Test
	public void closesTheDMThenDeletesTheData() throws Exception {
		try (DatagramSocket dm = new DatagramSocket(0)) {
			// This is one below the socket's port, because the DM listens on IPportGUI+1.
			writeConfiguration(dm.getLocalPort() - 1);
			Thread uninstall = new Thread(Uninstall::new);
			uninstall.start();
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			dm.setSoTimeout(5000);
			dm.receive(packet);
			byte[] m = packet.getData();
			assertEquals(15, packet.getLength());
			assertArrayEquals(new byte[] {0, 0, 0, 0x23}, Arrays.copyOf(m, 4));
			// content unscrambled with key[0] = nonce byte 13 ^ ID[0]
			assertEquals(1, m[14] ^ m[13] ^ new Configuration().ID[0]);
			// The data must still exist while the DM socket stays open; deletion is expected only
			// after the socket closes.
			Thread.sleep(500);
			assertTrue(new File(tmp.getRoot(), "files").exists());
			dm.close();
			uninstall.join(5000);
		}
		assertDeleted();
	}

	@Test
	public void removesTheRegistryEntriesOnWindows() throws Exception {
		File registry = new File(System.getenv("REGISTRY"), "HKCU/Software");
		File run = new File(registry, "Microsoft/Windows/CurrentVersion/Run");
		new File(registry, "Classes/localspot/shell").mkdirs();
		run.mkdirs();
		new File(run, "DM").createNewFile();
		new File(run, "Other").createNewFile();
		int port;
		// The port is bound and then released, so nothing listens where the DM would.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		writeConfiguration(port - 1);
		// the JDK reads os.name on its first process and its first socket
		new ProcessBuilder("true").start().waitFor();
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		// The finally block restores os.name even if Uninstall throws, so other tests see the real
		// platform.
		try {
			new Uninstall();
		}
		finally {
			System.setProperty("os.name", osName);
		}
		assertFalse(new File(registry, "Classes/localspot").exists());
		// Only the DM value leaves Run; the Other entry must stay.
		assertArrayEquals(new String[] {"Other"}, run.list());
		assertDeleted();
	}
}
