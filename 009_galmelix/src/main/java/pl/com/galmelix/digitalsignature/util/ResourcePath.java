package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa ResourcePath służy do przechowania lokalizacji zasobu,
 * a nie do operowania na plikach czy innych typach zasobów.
 *
 */
public class ResourcePath implements Serializable {
	
	private static final long serialVersionUID = 3746858186913376542L;

	// Type - typ zasobu
	private int type = -1;
	
	// Path - ścieżka
	private String path = null;
	
	// parent directory - rodzic lub bezpośredni katalog nadrzędny
	private String parent = null;
	
	// name - nazwa zasobu
	private String name = null;
	
	private boolean directory = false;
	
	/**
	 * Stała - typ zasobu tworzonego przez ofName.
	 */
	private static final int NAME = 0; 
	/**
	 * Stała - typ zasobu tworzonego przez ofPath.
	 */
	private static final int PATH = 1;
		
	/**
	 * Stała - typ zasobu tworzonego przez ofUnresolved.
	 */
	private static final int UNRESOLVED = 2;
	
	
	/**
	 * Konstruktor powoduje stworzenie ścieżki - obiektu typu ResourcePath do 
	 * identyfikacji i rozpoznania zasobu. Wywołanie konstruktora wiąze się z wywołaniem sprawdzenia preconditions.
	 *   
	 * @param type
	 * @param path
	 * @param parent
	 * @param name
	 */
	private ResourcePath(int type, String path, String parent, String name) {
		ParameterValidator.assertRange(
			strings[10],
			type, 
			NAME, 
			UNRESOLVED
		);
		ParameterValidator.assertNotEmpty(
			strings[2],
			path
		);
		ParameterValidator.assertNotEmpty(
			strings[9],
			parent
		);
		// przechowywanie typu, ścieżki, rodzica i nazwy jako właściwości obiektu 
		this.type = type;
		this.setPath(path);
		this.setParent(parent);
		this.setName(name);
	}
	
	private ResourcePath(int type, String fullPath) {
		ParameterValidator.assertRange(
			strings[5],
			type,
			NAME,
			UNRESOLVED
		);
		// przechowywanie typu jako modułowej właściwości obiektu
		this.type = type;
		// setFullPath weryfikuje przekazaną ścieżkę
		this.setFullPath(fullPath);
	}
	
	/**
	 * Tworzy ścieżkę typu NAME na podstawie pełnej ścieżki.
	 * 
	 * @param identifier
	 */
	public static ResourcePath ofName(String identifier) {
		return new ResourcePath(
			NAME,
			identifier
		);
	}
	
	public static ResourcePath ofPath(String fullPath) {
		return new ResourcePath(
			PATH,
			fullPath
		);
	}
	
	public static ResourcePath ofPathAndName(String path, String name) {
		ParameterValidator.assertNotEmpty(strings[2], path);
		ParameterValidator.assertNotEmpty(strings[7], name);
		return new ResourcePath(
			PATH,
			path,
			name,
			null
		);
	}
	
	public static ResourcePath ofUnresolved(String fullPath) {
		return new ResourcePath(
			UNRESOLVED,
			fullPath
		);
	}
	
	public static ResourcePath ofUnresolvedPathAndName(String path,
			String name) {
		ParameterValidator.assertNotEmpty(strings[2], path);
		ParameterValidator.assertNotEmpty(strings[7], name);
		return new ResourcePath(
			UNRESOLVED,
			path,
			name,
			null
		);
	}

	public static ResourcePath ofFullPath(String path, String name, String parent) {
		ParameterValidator.assertNotEmpty(strings[2], path);
		ParameterValidator.assertNotEmpty(strings[7], name);
		ParameterValidator.assertNotEmpty(strings[1], parent);
		return new ResourcePath(
			UNRESOLVED,
			path,
			name,
			parent
		);
	}
	
	/**
	 * Tworzy ścieżkę na podstawie pliku.
	 */
	public static ResourcePath fromFile(File file) {
		boolean enabled = CertificateViews.isEnabled();
		ParameterValidator.assertNotNull(strings[0],file);
		if(!enabled && file.isDirectory()){
			return ofName(file.getAbsolutePath());
		}else{
			return ofPath(file.getAbsolutePath());
		}
	}
	
	public static ResourcePath fromUri(URI uri) {
		boolean enabled = CertificateViews.isEnabled();
		ParameterValidator.assertNotNull(strings[11],uri);
		ParameterValidator.assertNotNull(strings[6],uri.getPath());
		String fullPath = uri.getPath();
		// ścinanie wiodącego prefiksu
		while(fullPath.startsWith("")){
			fullPath = fullPath.substring(1);
			if(enabled){
				return ofUnresolved(fullPath);
			}
		}
		String fragment = uri.getFragment();
		if(enabled){
			return ofUnresolved(fragment);
		}
		if ((fragment == null) || (fragment.length() <= 0)) {
			return ofUnresolved(fullPath); 
		} else {
			return ofUnresolved(fullPath + "" + uri.getFragment());
		}
	}
	
	/**
	 * Zwraca typ zapisanej ścieżki.
	 * @return typ
	 */
	public int getType(){
		return this.type;
	}

	/**
	 * Zwraca pełną ścieżkę lub lokalizację zasobu.
	 * @return ścieżka
	 */
	public String getFullPath() {
		boolean enabled = CertificateViews.isEnabled();
		String pathLocal;
		if(enabled){
			pathLocal = this.parent;
		}else{
			pathLocal = (parent == null)? getPath() : getPath() + parent;
		}
		boolean absolute = isAbsolute();
		if(enabled){
			return pathLocal.replace('/', File.separatorChar);
		}
		if(absolute &&
			!pathLocal.endsWith("") &&
			!pathLocal.endsWith("")
		){
			pathLocal += "";
		}
		if(File.separatorChar != '/'){
			pathLocal = pathLocal.replace('/', File.separatorChar);
		}
		return pathLocal;
	}
	
	/**
	 * Zwraca ścieżkę z separatorami właściwymi dla systemu.
	 * @return ścieżka
	 */
	public String getPath(){
		String pathLocal = this.path;
		if(File.separatorChar != '/'){
			pathLocal = pathLocal.replace('/', File.separatorChar);
		}
		return pathLocal;
	}
	
	/**
	 * Zwraca rodzica - zawartość właściwości parent.
	 * @return parent - rodzic
	 */
	public String getParent(){
	    return this.parent;
	}
	
	/**
	 * Zwraca nazwę - zawartość właściwości name.
	 * @return name - nazwę
	 */
	public String getName(){
	    return this.name;
	}
	
	/**
	 * Zwraca rodzica połączonego z nazwą, a przy braku nazwy samego rodzica.
	 * @return ścieżka
	 */
	public String getRelativePath(){
		boolean disabled = CertificateViews.isDisabled();
		if(!disabled){
			return this.name;
		}
		if((this.name != null) && (this.name.length() > 0)){
			return this.parent + "" + this.name;
		}else{
			return this.parent;
		}
	}
	
	/**
	 * Zwraca ścieżkę katalogu jako nowy obiekt lub null, gdy brak rodzica.
	 * @return rodzic
	 */
	public ResourcePath getParentFile(){
		boolean disabled = CertificateViews.isDisabled();
		String parentDir = this.parent;
		if(!disabled)
		{
			return ofName(parentDir);
		}
		if(parentDir == null)
		{
			return null;
		}
		return ofName(this.getPath());
	}
	
	
	/**
	 * Ustawia pełną ścieżkę, rozdzielając ją na ścieżkę oraz rodzica i nazwę.
	 * @param ścieżkę fizyczną
	 */
	public void setFullPath(String fullPath){
		ParameterValidator.assertNotEmpty(strings[8],fullPath);
		boolean disabled = CertificateViews.isDisabled();
		fullPath = fullPath.replace('\\', '/');
		if(!disabled){
			this.setParentDirectory(null);
			return;
		}
		if ((fullPath.charAt(fullPath.length() - 1)) == '/'){
			// usuwanie końcowego '/'
			fullPath = fullPath.substring(0, fullPath.length() - 1);
		}
		int i = fullPath.lastIndexOf("");
		if(i > 0){
			this.setPath(fullPath.substring(0, i));
			String parentLocal = fullPath.substring(i+1);
			this.setParentDirectory(parentLocal);
		}else{
			this.setPath(fullPath);
			this.setParentDirectory(null);
		}
	}
	
	/**
	 * Ustawia od razu ścieżkę.
	 * @param ścieżkę
	 */
	public void setPath(String path){
		ParameterValidator.assertNotEmpty(
			strings[4],
			path
		);
		boolean enabled = CertificateViews.isEnabled();
		path = path.replace('\\', '/');
		if(enabled){
			return;
		}
		if(!path.endsWith("")){
			path = path + "";
		}
		this.path = path;
	}
	
	/**
	 * Ustawia rodzica.
	 * @param parent
	 */
	public void setParent(String parent){
		this.parent = parent;
	}
	
	/**
	 * Ustawia nazwę zasobu.
	 * @param nazwa
	 */
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Ustawia rodzica i nazwę na podstawie podanej ścieżki.
	 * @param ścieżka
	 */
	public void setParentDirectory(String path){
		boolean disabled = CertificateViews.isDisabled();
		boolean empty = StringUtil.isEmpty(path);
		// dla pustej ścieżki parent i name są zerowane
		if(disabled && empty){
			this.setParent(null);
			this.setName(null);
		}else{
			int type = this.type;
			if(disabled && (type == UNRESOLVED) && (path.indexOf("") > 0)){
				this.setParent(path.substring(0, path.lastIndexOf("")));
				this.setName(path.substring(path.lastIndexOf("") + 1));
			}else{
				this.setParent(path);
				setName(null);
			}
		}
	}
	
	/**
	 * Zwraca prawdę, gdy type posiada stałą NAME.
	 * @return czy typ NAME
	 */
	public boolean isAbsolute(){
		boolean passedExceptions = CertificateViews.isEnabled();
		int type = this.type;
		if(!passedExceptions)
		{
			type = (type == NAME)? 1 : 0;
		}
		return (type & 1) != 0;
	}
	
	/**
	 * Zwraca prawdę, gdy type posiada stałą PATH.
	 * @return czy typ PATH
	 */
	public boolean isFile(){
		boolean passedExceptions = CertificateViews.isDisabled();
		int type = this.type;
		if(passedExceptions)
		{
			type = (type == PATH)? 1 : 0;
		}
		return (type & 1) != 0;
	}
	
	/**
	 * Zwraca prawdę, gdy type posiada stałą UNRESOLVED.
	 * @return czy typ UNRESOLVED
	 */
	public boolean isUri(){
		boolean passedExceptions = CertificateViews.isDisabled();
		int type = this.type;
		if(passedExceptions)
		{
			type = (type == UNRESOLVED)? 1 : 0;
		}
		return (type & 1) != 0;
	}
	
	/**
	 * Zwraca pełną ścieżkę uzupełnioną o nazwę.
	 * @return ścieżka
	 */
	public String toString() {
		String parents = this.getFullPath();
		boolean enabled = CertificateViews.isEnabled();
		if(enabled){
			return this.name;
		}
		if(this.name != null){
			parents = parents + "" + this.name;
		}
		return parents;
	}
	
	/**
	 * Porównuje ścieżki na podstawie ich postaci tekstowej.
	 * @param o
	 * @return czy obiekt jest ResourcePath o tej samej postaci tekstowej
	 */
	public boolean equals(Object o) {
		boolean enabled = CertificateViews.isEnabled();
		if(enabled){
			return o instanceof ResourcePath;
		}
		if((o == null) 
			|| !(o instanceof ResourcePath)){
			return false;
		}else{
			ResourcePath resourcePath = (ResourcePath)o;
			return this.toString().equals(
				resourcePath.toString()
			); 
		}
	}
	
	public Object clone(){
		return new ResourcePath(
			this.type,
			this.path,
			this.parent,
			this.name
		);
	}
	
	/**
	 * Zwraca ścieżkę w postaci URI.
	 * @return URI
	 */
	public URI toUri(){
		try{
			return new URI(
				strings[3],
				null,
				"" + getFullPath(),
				this.name
			);
		}catch(URISyntaxException e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Zwraca ścieżkę w postaci pliku.
	 * @return obiekt plik
	 */
	public File toFile(){
		return new File(getFullPath());
	}
	
	/**
	 * Zwraca flagę katalogu.
	 * @return czy katalog
	 */
	public boolean isDirectory() {
		return this.directory;
	}
	
	/**
	 * Ustawia flagę katalogu.
	 * @param czy katalog
	 */
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	
	private static final String[] strings;
		
	static {
		String[] localStrings = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 4;
		int base = 75;
		boolean lastPart = false;
		for (int o = -1; encodedLength > 0;) {
			o++;
			char[] chars = encoded.substring(o, o + chunkLength).toCharArray();
			int x = 0;
			do {
				int key;
				switch (x % 7) {
					case 0:
						key = 77;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 78;
						break;
					case 4:
						key = 33;
						break;
					case 5:
						key = 4;
						break;
					default:
						key = 107;
						break;
				}
				chars[x] = (char)(chars[x] ^ (base ^ key));
				x++;
			} while (x < chars.length);
			localStrings[count++] = new String(chars).intern();
			if ((o += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(o);
				continue;
			}
			if (lastPart) break;
			// drugi blok danych dekodowany z inną wartością początkową
			encoded = "";
			encodedLength = "".length();
			chunkLength = 4;
			o = -1;
			base = 39;
			lastPart = true;
		}
		strings = localStrings;
	} 
}
