/*
 * Maps each service type to a directory and resolves a directory for a service through the
 * service's own entry, the OTHER entry, the last directory used in the settings, and the home
 * directory. Entries change through put, are copied from another mapper one mapping type at a time
 * with setMapping, and are written to or read from XML entry elements that carry the enum name and
 * the directory as attributes. Changes to entries whose type has DATAFILE mapping update the
 * registered observers.
 */
package de.fenbebex.eur.data;

import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class DirectoryServiceMapper extends Observable {

	public static final String XML_DIRECTORY_MAP = "directoryservicemap";
	private static final String XML_DIRECTORY_MAP_ENTRY = "entry";
	private static final String XML_ATT_NAME = "name";
	private static final String XML_ATT_DIRECTORY = "directory";
	
	/**
	 * Each ServiceType belongs to one of these kinds, and setMapping and writeToXml choose entries
	 * by it.
	 */
	public static enum MappingType {GLOBAL, DATAFILE};
	
	public static enum ServiceType {
		ATTACHMENT(MappingType.DATAFILE), DATAFILE(MappingType.GLOBAL), CSVFILE(MappingType.DATAFILE), OTHER(MappingType.GLOBAL);
		
		private final MappingType mappingType;
		
		private ServiceType(MappingType mappingType) {
			this.mappingType = mappingType;
		}
		
		public boolean isOfMappingType(MappingType mappingType) {
			return this.mappingType == mappingType;
		}

		public boolean isGlobalMapping() {
			return mappingType == MappingType.GLOBAL;
		}
		
		public boolean isDatafileMapping() {
			return mappingType == MappingType.DATAFILE;
		}
	};
	
	private final List<Observer> observers = new ArrayList<>();

	/**
	 * EnumMap iterates in declaration order, so XML entries come out as ATTACHMENT, DATAFILE,
	 * CSVFILE, OTHER.
	 */
	private final Map<ServiceType, String> pathMap = new EnumMap<>(ServiceType.class);
	
	/**
	 * Example: with only OTHER mapped to "/data", a lookup for ATTACHMENT returns "/data"; with an
	 * empty map it returns the last directory used.
	 */
	public String getDirectoryFor(ServiceType serviceType) {
		String result;
		// 1) Versuche Verzeichnis für speziellen Dienst direkt zu bestimmen
		result = pathMap.get(serviceType);
		if (result != null) {
			return result;
		}
		// 2) Versuche, das allgemeine Verzeichnis zu bestimmen
		result = pathMap.get(ServiceType.OTHER);
		if (result != null) {
			return result;
		}
		// 3) Greife auf das zuletzt benutzte Verzeichnis zurück
		result = SettingsManager.getInstance().getLastDirectoryUsed();
		if (result != null) {
			return result;
		}
		// 4) Greife auf das Home-Verzeichnis zurück
		return DirectoryManager.HOME_DIR;
	}
	
	/**
	 * 
	 * @param serviceType
	 * @param directory
	 *            Wert null bedeutet "entferne dienst -> verzeichnis-eintrag".
	 */
	public void put(ServiceType serviceType, String directory) {
		if (serviceType != null && directory != null) {
			String previousDirectoryForService = pathMap.get(serviceType);
			// Putting the directory that is already stored changes nothing and notifies no one.
			if (previousDirectoryForService == null || !previousDirectoryForService.equals(directory)) {
				pathMap.put(serviceType, directory);
				// Only ATTACHMENT and CSVFILE have DATAFILE mapping, so only their changes reach
				// the observers.
				if (serviceTypeRequiresObserverNotification(serviceType)) {
					notifyObservers();
				}
			}
		}
		else if (serviceType != null && directory == null) {
			if (pathMap.containsKey(serviceType)) {
				pathMap.remove(serviceType);
				if (serviceTypeRequiresObserverNotification(serviceType)) {
					notifyObservers();
				}
			}
		}
		// In jedem Fall aktuelles Verzeichnis "speichern"
		SettingsManager.getInstance().setLastDirectoryUsed(directory);
	}
	
	private boolean serviceTypeRequiresObserverNotification(ServiceType serviceType) {
		return serviceType.isDatafileMapping();
	}
	
	/**
	 * Entries of the type are cleared without notification, so a null source only removes them.
	 */
	public void setMapping(DirectoryServiceMapper sourceDirectoryServiceMapper, MappingType mappingType) {		
		removeAllMappingsOfType(mappingType);

		if (sourceDirectoryServiceMapper != null) {
			for (ServiceType serviceType : ServiceType.values()) {
				if (serviceType.isOfMappingType(mappingType)) {
					fetchMappingForType(sourceDirectoryServiceMapper, serviceType);
				}
			}
		}

	}

	private void fetchMappingForType(DirectoryServiceMapper directoryServiceMapper, ServiceType type) {
		// getDirectoryFor falls back, so the copied value may be the source's OTHER entry, its
		// last-used directory or the home directory, not only an explicit entry.
		String mappedDirectory = directoryServiceMapper.getDirectoryFor(type);
		if (mappedDirectory != null) {
			put(type, mappedDirectory);
		}
	}

	private void removeAllMappingsOfType(MappingType mappingType) {
		for (ServiceType type : ServiceType.values()) {
			if (type.isOfMappingType(mappingType)) {
				pathMap.remove(type);
			}
		}
	}

	public void writeToXml(XMLStreamWriter writer, MappingType mappingType) throws XMLStreamException {
		
		writer.writeStartElement(XML_DIRECTORY_MAP);
		for (Map.Entry<ServiceType, String> entry : pathMap.entrySet()) {
			// A null mapping type writes every entry.
			if (mappingType == null || entry.getKey().isOfMappingType(mappingType)) {
				writer.writeStartElement(XML_DIRECTORY_MAP_ENTRY);
				writer.writeAttribute(XML_ATT_NAME, entry.getKey().name());
				writer.writeAttribute(XML_ATT_DIRECTORY, entry.getValue());
				writer.writeEndElement();
			}
		}
		writer.writeEndElement();
	}
	
	/**
	 * Each entry is stored through put, so loading also updates the last directory used and may
	 * notify observers.
	 */
	public static DirectoryServiceMapper readFomXml(XMLStreamReader reader) throws XMLStreamException {

		DirectoryServiceMapper mapper = new DirectoryServiceMapper();
		
		XmlObjectBuilder<DirectoryServiceMapper> mapBuilder = createBuilder();
		mapBuilder.processReader(reader, mapper, XML_DIRECTORY_MAP);
		mapBuilder.dispose();

		return mapper;

	}
	
	private static XmlObjectBuilder<DirectoryServiceMapper> createBuilder() {
		
		XmlObjectBuilder<DirectoryServiceMapper> builder = new XmlObjectBuilder<>();
		builder.putProcessor(XML_DIRECTORY_MAP_ENTRY, (xmlreader, mapper) -> {
				Map<String, String> attributes = XmlTools.getAttributes(xmlreader);
				String directory = attributes.get(XML_ATT_DIRECTORY);
				String serviceTypeName = attributes.get(XML_ATT_NAME);
				// An unknown or missing name attribute makes valueOf throw rather than skip the
				// entry.
				ServiceType serviceType = ServiceType.valueOf(serviceTypeName);
				if (serviceType != null && directory != null) {
					mapper.put(serviceType, directory);
				}
		});
		return builder;
	}

	/**
	 * Diese Methode ist gut fürs Debuggen.
	 * 
	 * @return interner Zustand
	 */
	public String getMapAsString() {
		return pathMap.toString();
	}
	
	/**
	 * The list accepts duplicates, so an observer added twice is updated twice, and deleteObserver
	 * removes only one occurrence.
	 */
	@Override
	public void addObserver(Observer o) {
		observers.add(o);
	}

	@Override
	public void deleteObserver(Observer o) {
		observers.remove(o);
	}

	@Override
	public void notifyObservers(Object arg) {
		for (Observer o : observers) {
			o.update(this, null);
		}
	}
	
}
