/*
 * Loads a comma-separated file into a list of row maps keyed by the header names in its first
 * non-blank line. A missing file produces an empty table instead of an error. Blank lines are
 * skipped, and fields are split on plain commas with no quoting or trimming.
 */
package b.b.a.t.csv;

import app.util.log.Log2;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvTable {

	private final List<String> headers;

	private final List<Map<String, String>> rows;

	public CsvTable(File file) throws IOException {
		// A missing file passes a null stream, which the private constructor treats as an empty
		// table.
		this(file.exists() ? new FileInputStream(file) : null);
	}

	private CsvTable(InputStream in) throws IOException {
		List<String> inHeaders = new ArrayList<String>();
		List<Map<String, String>> inRows = new ArrayList<Map<String, String>>();

		try {
			if (in != null) {
				try (InputStreamReader inr = new InputStreamReader(in)) {
					try (BufferedReader br = new BufferedReader(inr)) {
						String line = br.readLine();
						boolean firstRow = true;
						while (line != null) {
							if (!line.trim().isEmpty()) {
								// String.split drops trailing empty fields, so "a,b,," yields two
								// parts, and those trailing columns are absent from the row map.
								String[] parts = line.split(",");
								if (firstRow) {
									for (String header : parts) {
										inHeaders.add(header);
									}
									firstRow = false;
								} else {
									Map<String, String> row = new HashMap<String, String>();
									for (int i = 0; i < parts.length; i++) {
										// Each field is paired with the header at the same
										// position; a row with more fields than headers throws
										// IndexOutOfBoundsException.
										row.put(inHeaders.get(i), parts[i]);
									}
									inRows.add(row);
								}
							}
							line = br.readLine();
						}
					}
				}
			}
		} finally {
			// The stream is closed in finally so that it is released on the error path as well; a
			// failure while closing is logged, not thrown.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log2.errorWithCause("Failed to close " + in, this, e);
				}
			}
		}

		headers = Collections.unmodifiableList(inHeaders);
		rows = Collections.unmodifiableList(inRows);
	}

	public List<Map<String, String>> getRows() {
		return rows;
	}

}
