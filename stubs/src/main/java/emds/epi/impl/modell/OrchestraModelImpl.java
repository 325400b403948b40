// Stands in for the host platform's class of this name.
package emds.epi.impl.modell;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.modell.FileLockMethodDescriptor;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.MessageSerializerDescriptor;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.StreamStepDescriptor;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.landscapedirectory.FileSystemFactory;
import emds.epi.impl.landscapedirectory.LocalFileSystemFactory;
import emds.epi.impl.landscapedirectory.SMBFileSystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The platform's model: the file systems LOCAL (also FILE) and SMB, the lock methods declared in
 * /file-adapter.properties, the message serializers and the gzip stream step.
 */
public class OrchestraModelImpl implements OrchestraModel {
	private static final OrchestraModelImpl INSTANCE = new OrchestraModelImpl();

	private final Properties declaration = new Properties();
	private final Map<String, FileLockMethodDescriptor> lockMethods = new LinkedHashMap<>();
	private final Map<String, FileSystemFactory> fileSystems = new LinkedHashMap<>();

	private OrchestraModelImpl() {
		try (InputStream in = OrchestraModelImpl.class.getResourceAsStream("/file-adapter.properties")) {
			if (in == null)
				throw new IllegalStateException("/file-adapter.properties is not on the class path");
			declaration.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String id : declaration.getProperty("lockMethods", "").split(",")) {
			id = id.trim();
			if (id.isEmpty())
				continue;
			String prefix = "lockMethod." + id + ".";
			boolean contentLocking = declaration.stringPropertyNames().stream()
					.anyMatch(key -> key.startsWith(prefix + "contentLock."));
			lockMethods.put(id, new FileLockMethodDescriptor(id, declaration.getProperty(prefix + "displayName", id),
					declaration.getProperty(prefix + "config"), declaration.getProperty(prefix + "editor"), contentLocking,
					declaration.getProperty(prefix + "fileLock") != null));
		}
		FileSystemFactory local = new LocalFileSystemFactory();
		fileSystems.put("LOCAL", local);
		fileSystems.put("FILE", local);
		fileSystems.put("SMB", new SMBFileSystemFactory());
	}

	public static OrchestraModelImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * A new instance of the content lock manager the lock method declares for the protocol, or
	 * null when it declares none.
	 */
	@Override
	public LockManager getLockManager(String protocol, String lockMethodId) throws ConfigurationException {
		String className = declaration.getProperty("lockMethod." + lockMethodId + ".contentLock." + protocol);
		return className == null ? null : newInstance(className, LockManager.class);
	}

	/**
	 * A new instance of the file lock factory the lock method declares, or null when it declares
	 * none or a script.
	 */
	@Override
	public FileLockFactory getLockFactory(String protocol, String lockMethodId) throws ConfigurationException {
		String className = declaration.getProperty("lockMethod." + lockMethodId + ".fileLock");
		if (className == null || className.equals("script"))
			return null;
		return newInstance(className, FileLockFactory.class);
	}

	private static <T> T newInstance(String className, Class<T> type) throws ConfigurationException {
		try {
			return type.cast(Class.forName(className).getConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConfigurationException("cannot create " + type.getSimpleName() + " " + className, e);
		}
	}

	@Override
	public FileLockMethodDescriptor lookupFileLockMethod(String lockMethodId) {
		return lockMethodId == null ? null : lockMethods.get(lockMethodId);
	}

	/**
	 * The lock methods usable for the protocol, in the declared order: content locking methods
	 * that declare a manager for it, and all file locking methods.
	 */
	public List<FileLockMethodDescriptor> getLockMethods(String protocol) {
		List<FileLockMethodDescriptor> result = new ArrayList<>();
		for (FileLockMethodDescriptor method : lockMethods.values()) {
			if (method.supportsContentLocking()) {
				if (declaration.getProperty("lockMethod." + method.getIdent() + ".contentLock." + protocol) != null)
					result.add(method);
			} else if (method.supportsFileLocking()) {
				result.add(method);
			}
		}
		return result;
	}

	@Override
	public FileSystemFactory getFileSystemFactory(String protocol) throws ConfigurationException {
		FileSystemFactory factory = protocol == null ? null : fileSystems.get(protocol.toUpperCase());
		if (factory == null)
			throw new ConfigurationException("no file system for protocol " + protocol);
		return factory;
	}

	@Override
	public StreamStepDescriptor lookupStreamStepDescriptor(String stepDescriptorName) {
		if ("gzip".equals(stepDescriptorName))
			return new StreamStepDescriptor("gzip", "emds.epi.impl.adapter.comon.GzipStreamStep");
		return null;
	}

	/**
	 * A fresh default configuration of the serializer type.
	 */
	public MessageSerializationConfig newSerializer(String serializerTypeName) {
		return MessageSerializerFactoryImpl.getInstance().createSerializationConfig(serializerTypeName);
	}

	/**
	 * The descriptor of a serializer type, or null for an unknown type.
	 */
	public MessageSerializerDescriptor lookupMessageSerializerDescriptor(String serializerTypeName) {
		if (serializerTypeName == null)
			return null;
		switch (serializerTypeName) {
		case "in.binary":
			return new MessageSerializerDescriptor(serializerTypeName, "Binary input");
		case "in.csv":
			return new MessageSerializerDescriptor(serializerTypeName, "CSV input");
		case "in.xml":
			return new MessageSerializerDescriptor(serializerTypeName, "XML input");
		case "out.xml":
			return new MessageSerializerDescriptor(serializerTypeName, "XML output");
		case "out.binary":
			return new MessageSerializerDescriptor(serializerTypeName, "Binary output");
		default:
			return null;
		}
	}
}
