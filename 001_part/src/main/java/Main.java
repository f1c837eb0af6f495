/*
 * Packs the regular files of the directory named by the first argument into one archive at the
 * second argument, skipping Thumbs.db. Each file is opened and queued in listing order. A file
 * that fails to open is reported and left out, and all queued streams stay open until the archive
 * is written.
 */
import avm.romize.resourcearchiver.StructuredBinaryConcatenater;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Main {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.out.println("Usage: Java -jar StructureBinaryConcatenater.jar readDir outfile");
			System.out.println("       readDir - Directory name which resource you want to include in loadable are in.");
			System.out.println("       outfile - file name you want to out.");
			return;
		}
		// Base 0 makes the stored offsets count from the start of the output file.
		StructuredBinaryConcatenater binc= new StructuredBinaryConcatenater(0);
		File dir = new File(args[0]);
		if (dir.isDirectory()) {
			for (File f: dir.listFiles()) {
				if (f.isFile() && ! f.getName().equals("Thumbs.db")) {
					try {
						FileInputStream fis = new FileInputStream(f);
						binc.add(f.getName(), fis, f.length());
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			try {
				FileOutputStream fo = new FileOutputStream(args[1]);
				try {
					binc.output(fo);
				} finally {
					fo.close();
					// Input streams are closed only here, once output has finished or failed.
					binc.closeStreams();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
