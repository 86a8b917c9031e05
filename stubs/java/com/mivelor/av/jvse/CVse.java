/*
 * Stand-in for the native scanning engine binding com.mivelor.av.jvse, which no registry serves.
 * A small signature engine in Java. Definition files (<datLocation>/antivir-an.def, required, and
 * aivsecon-an.def, optional) hold a "version=<id>" line and signature lines "<name>|<type>|<hex bytes>".
 * It scans files, buffers and the entries of zip (APK) files for the signatures, fires event 2 for
 * each clean object and 16 for each detection, lists the signatures (event 128), honours the
 * excluded files/folders and ignored detection types, and merges definition updates into the
 * definition folder (a signature of the same name is replaced, the version is taken over).
 */
package com.mivelor.av.jvse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CVse implements IVseEx {
	private static final CVse INSTANCE = new CVse();
	private static final String ANTIVIR = "antivir-an.def";
	private static final String AIVSECON = "aivsecon-an.def";
	private static final int VERSION = 0x01000000;
	private static final long MAX_OBJECT_SIZE = 64L * 1024 * 1024;

	private CVse() {
	}

	public static IVseEx getInstanceEx() {
		return INSTANCE;
	}

	public static IVse getInstance() {
		return INSTANCE;
	}

	@Override
	public VseResult vseGlobalInit(String cloudAccessKey) {
		return VseResult.vseResultOk;
	}

	@Override
	public VseResult vseGlobalRelease() {
		return VseResult.vseResultOk;
	}

	@Override
	public VseHandle vseInit(VseEngineId engineId, VseInitMode initMode, String datLocation, IVseEvents events, Object context) throws VSEException {
		VseHandle h = new VseHandle(datLocation, events, context);
		for (VsePropId id : VsePropId.values()) {
			if (id.name().startsWith("vsePropIdCount")) {
				h.props.put(id, 0L);
			}
		}
		h.props.put(VsePropId.vsePropIdSdkVer, VSEDWORD.intValue(VERSION));
		h.props.put(VsePropId.vsePropIdScanVer, VSEDWORD.intValue(VERSION));
		h.props.put(VsePropId.vsePropIdExclDir, "");
		h.props.put(VsePropId.vsePropIdExclFile, "");
		h.props.put(VsePropId.vsePropIdIgnoredDetectTypes, VSEDWORD.intValue(0));
		h.props.put(VsePropId.vsePropIdCallbackEvents, VSEDWORD.intValue(18));
		loadDefinitions(h);
		return h;
	}

	@Override
	public VseResult vseRelease(VseHandle h) throws VSEException {
		check(h);
		h.released = true;
		return VseResult.vseResultOk;
	}

	@Override
	public Object vseGet(VseHandle h, VsePropId id) throws VSEException {
		check(h);
		if (!h.props.containsKey(id)) {
			throw new VSEException(VseResult.vseResultNotImplemented);
		}
		return h.props.get(id);
	}

	@Override
	public Object vseGet(VseHandle h, VsePropId id, int index) throws VSEException {
		check(h);
		if (id != VsePropId.vsePropIdDatNo || index < 0 || index > 1) {
			throw new VSEException(VseResult.vseResultOutOfScope);
		}
		return h.versions[index];
	}

	@Override
	public VseResult vseSet(VseHandle h, VsePropId id, Object value) throws VSEException {
		check(h);
		if (id == VsePropId.vsePropIdInterruptScan) {
			h.interrupted = true;
		} else {
			h.props.put(id, value);
		}
		return VseResult.vseResultOk;
	}

	@Override
	public VseResult vseExec(VseHandle h, VseExecProcessType type, Object... args) throws VSEException {
		check(h);
		h.interrupted = false;
		switch (type) {
		case vseExecProcessFile:
			processFile(h, (String) args[0]);
			break;
		case vseExecProcessBuf:
			processObject(h, (String) args[0], "", Arrays.copyOf((byte[]) args[1], (Integer) args[2]), VseObjectType.vseObjectTypeBuffer);
			break;
		case vseExecListViruses:
			for (String[] sig : h.signatures) {
				h.props.put(VsePropId.vsePropIdObjectName, sig[0]);
				h.props.put(VsePropId.vsePropIdDetectionName, sig[0]);
				h.props.put(VsePropId.vsePropIdDetectionType, VseDetectionType.of(Integer.parseInt(sig[1])));
				h.events.onEvent(h, new VseEvIdType(128), h.context);
			}
			break;
		case vseExecMergeDefs:
			mergeDefinitions(h, (String) args[0], ANTIVIR);
			mergeDefinitions(h, (String) args[2], AIVSECON);
			loadDefinitions(h);
			break;
		}
		return VseResult.vseResultOk;
	}

	private static void check(VseHandle h) throws VSEException {
		if (h == null || h.released) {
			throw new VSEException(VseResult.vseResultNoInit);
		}
	}

	private static void count(VseHandle h, VsePropId counter) {
		h.props.put(counter, (Long) h.props.get(counter) + 1);
	}

	private static void fire(VseHandle h, int evId) {
		if ((((VSEDWORD) h.props.get(VsePropId.vsePropIdCallbackEvents)).intValue() & evId) != 0) {
			h.events.onEvent(h, new VseEvIdType(evId), h.context);
		}
	}

	private static boolean isExcluded(VseHandle h, String path) {
		for (String file : ((String) h.props.get(VsePropId.vsePropIdExclFile)).split("\\|")) {
			if (file.length() > 0 && path.equals(file)) {
				return true;
			}
		}
		for (String dir : ((String) h.props.get(VsePropId.vsePropIdExclDir)).split("\\|")) {
			if (dir.length() > 0 && (path.equals(dir) || path.startsWith(dir.endsWith("/") ? dir : dir + "/"))) {
				return true;
			}
		}
		return false;
	}

	/** Scans a file and, for a zip (APK), each of its entries; an unreadable object counts as failed. */
	private static void processFile(VseHandle h, String path) {
		if (path != null && isExcluded(h, path)) {
			return;
		}
		File file = path == null ? null : new File(path);
		byte[] data;
		try {
			if (file == null || !file.isFile() || file.length() > MAX_OBJECT_SIZE) {
				throw new IOException("not a readable file: " + path);
			}
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			count(h, VsePropId.vsePropIdCountFailed);
			return;
		}
		count(h, VsePropId.vsePropIdCountFiles);
		if (!processObject(h, path, "", data, VseObjectType.vseObjectTypeFile)) {
			return;
		}
		if (data.length > 3 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
			try {
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					if (!entry.isDirectory() && !processObject(h, path, "/" + entry.getName(), zip.readAllBytes(), VseObjectType.vseObjectTypeFile)) {
						break;
					}
				}
				zip.close();
			} catch (IOException e) {
				count(h, VsePropId.vsePropIdCountFailed);
			}
		}
	}

	/** Matches one object against the signatures and fires its event; false once the scan is interrupted. */
	private static boolean processObject(VseHandle h, String name, String archiveName, byte[] data, VseObjectType objectType) {
		count(h, VsePropId.vsePropIdCountProcessed);
		int ignored = ((VSEDWORD) h.props.get(VsePropId.vsePropIdIgnoredDetectTypes)).intValue();
		String[] hit = null;
		for (String[] sig : h.signatures) {
			int type = Integer.parseInt(sig[1]);
			if ((ignored & (1 << type)) == 0 && indexOf(data, hexToBytes(sig[2])) >= 0) {
				hit = sig;
				break;
			}
		}
		h.props.put(VsePropId.vsePropIdObjectName, name);
		h.props.put(VsePropId.vsePropIdObjectArchiveName, archiveName);
		h.props.put(VsePropId.vsePropIdObjectType, objectType);
		if (hit == null) {
			h.props.put(VsePropId.vsePropIdDetectionType, VseDetectionType.vseDetectionTypeNone);
			fire(h, 2);
		} else {
			h.props.put(VsePropId.vsePropIdDetectionType, VseDetectionType.of(Integer.parseInt(hit[1])));
			h.props.put(VsePropId.vsePropIdDetectionName, hit[0]);
			h.props.put(VsePropId.vsePropIdDetectionAccuracy, VseDetectionAccuracy.vseDetectionAccuracyExact);
			h.props.put(VsePropId.vsePropIdDetectionComponentType, VseDetectionTypeComponent.valueOf(0));
			count(h, VsePropId.vsePropIdCountDetected);
			fire(h, 16);
		}
		return !h.interrupted;
	}

	private static int indexOf(byte[] data, byte[] pattern) {
		outer: for (int i = 0; i + pattern.length <= data.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Reads both definition files of the handle's folder; the first one is required. */
	private static void loadDefinitions(VseHandle h) throws VSEException {
		List<String[]> signatures = new ArrayList<String[]>();
		String[] names = { ANTIVIR, AIVSECON };
		for (int i = 0; i < names.length; i++) {
			File file = new File(h.datLocation, names[i]);
			if (!file.isFile()) {
				if (i == 0) {
					throw new VSEException(VseResult.vseResultInitFailed);
				}
				h.versions[i] = "0";
				continue;
			}
			Map<String, String> defs = new LinkedHashMap<String, String>();
			h.versions[i] = readDefinitions(file, defs);
			for (String line : defs.values()) {
				signatures.add(line.split("\\|"));
			}
		}
		h.signatures = signatures;
	}

	/** Fills the signature lines by name and returns the file's version. */
	private static String readDefinitions(File file, Map<String, String> defs) throws VSEException {
		String version = "0";
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("version=")) {
					version = line.substring("version=".length());
				} else if (line.split("\\|").length == 3) {
					defs.put(line.split("\\|")[0], line);
				}
			}
		} catch (IOException e) {
			throw new VSEException(VseResult.vseResultInitFailed);
		}
		return version;
	}

	private static void mergeDefinitions(VseHandle h, String updatePath, String name) throws VSEException {
		if (updatePath == null) {
			return;
		}
		File target = new File(h.datLocation, name);
		Map<String, String> defs = new LinkedHashMap<String, String>();
		if (target.isFile()) {
			readDefinitions(target, defs);
		}
		String version = readDefinitions(new File(updatePath), defs);
		StringBuilder out = new StringBuilder("version=" + version + "\n");
		for (String line : defs.values()) {
			out.append(line).append('\n');
		}
		try {
			Files.write(target.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new VSEException(VseResult.vseResultFail);
		}
	}
}
