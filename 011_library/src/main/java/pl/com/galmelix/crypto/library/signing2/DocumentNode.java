/*
 * Swing tree node that links a displayed document tree to the XML signing model. A node holds an
 * owner document with an element, key info or signature source, plus encryption data, encryption
 * info and reference info. It also holds key entries with their tag, a signature, a validity flag
 * and send and receive transport containers. The find and hasAny methods choose among these in a
 * fixed order that depends on the static counter. setValid clears the per-run results, so a
 * signature or transport data must be set again after it.
 */
package pl.com.galmelix.crypto.library.signing2;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.xml.model.EncryptionData;
import pl.com.galmelix.xml.model.EncryptionInfo;
import pl.com.galmelix.xml.model.OwnerDocument;
import pl.com.galmelix.xml.model.ReferenceInfo;
import pl.com.galmelix.xml.model.SignableObject;
import pl.com.galmelix.xml.model.XmlElement;
import pl.com.galmelix.xml.model.keyinfo.KeyInfo;
import pl.com.galmelix.xml.model.keys.KeyDetail;
import pl.com.galmelix.xml.model.keys.KeyEntry;
import pl.com.galmelix.xml.model.keys.KeyInfoTag;
import pl.com.galmelix.xml.model.keys.KeyPrimary;
import pl.com.galmelix.xml.model.source.SignatureSource;

public class DocumentNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 3692383156190328219L;

	/**
	 * This field named label holds the XML element used by getElement and attachElement; the text
	 * returned by getLabel lives in value.
	 */
	private XmlElement label = null;
	private OwnerDocument owner = null;	
	private KeyInfo keyInfo = null;
	private SignatureSource signatureSource = null;
	private EncryptionInfo encryptionInfo = null;
	private EncryptionData encryptionData = null;	
	private ReferenceInfo referenceInfo = null;
	
	private KeyInfoTag keyInfoTag = null;
	private KeyPrimary keyPrimary = null;
	private KeyDetail keyDetail = null;
	
	private SignatureWrapper signature = null;
	/**
	 * valid and the three fields after it are the per-run state that setValid resets together.
	 */
	private boolean valid = false;
	private DataContainer transportData = null;
	private DataContainer transportDataSent = null;
	private String value = null;
	/**
	 * Shared by every node: the two-argument constructor increments it when
	 * TaskProcessor.controlFlag is nonzero, and the find and hasAny methods test it for zero.
	 */
	public static int counter = 0;

	public String getLabel()
	{
		return this.value;
	}
	
	public void setLabel(String value)
	{
		this.value = value;
	}

	public boolean hasSignatureSource()
	{
		if(this.signatureSource != null) return true;
		
		return false;
	}
	
	public boolean hasKeyInfo()
	{
		if(this.keyInfo != null) return true;
		
		return false;
	}

	/**
	 * With counter at zero, returns the first attached of element, key info and signature source,
	 * in that order, or null if none is attached; a node with both key info and a signature source
	 * returns the key info.
	 */
	public SignableObject findSignatureSource()
	{
		int a = DocumentNode.counter;

		boolean r = false;
		
		r = this.hasXmlElement();
		
		if(a==0)
		{
			if(r)
			{
				return this.label;
			}
			
			r = this.hasKeyInfo();			
		}
		
		if(a==0)
		{
			if(r)
			{
				return this.keyInfo;
			}
			
			r = this.hasSignatureSource();
		}			
		
		if(r)
		{			
			return this.signatureSource;
		}

		return null;
	}	
	
	/**
	 * Checks the same candidates in the same order as findSignatureSource but reports only whether
	 * one is present.
	 */
	public boolean hasAnySignatureSource()
	{
		int a = DocumentNode.counter;

		boolean r = false;
		
		r = this.hasXmlElement();
		
		if(a==0)
		{
			if(r)
			{
				return true;
			}
			
			r = this.hasKeyInfo();			
		}
		
		if(a==0)
		{
			if(r)
			{
				return true;
			}
			
			r = this.hasSignatureSource();
		}			

		return r;
	}
	
	/**
	 * With counter at zero, true when either the key primary or the key detail is attached; the
	 * primary is tested first.
	 */
	public boolean hasAnyKeyDetail()
	{
		int a = DocumentNode.counter;
		
		
		boolean r = this.hasKeyPrimary();
		
		if(a==0)
		{
			if(r)
			{
				return true;
			}
			
			r = this.hasKeyDetail();
		}
		
		return r;
	}
		
	
	public boolean hasXmlElement()
	{
		if(this.label != null) return true;
		
		return false;
	}
	
	public boolean hasEncryptionData()
	{
		if(this.encryptionData != null) return true;
		
		return false;
	}
	
	public boolean hasKeyPrimary()
	{
		if(this.keyPrimary != null) return true;
		
		return false;
	}
	
	public boolean hasKeyDetail()
	{
		if(this.keyDetail != null) return true;
		
		return false;
	}
	
	
	/**
	 * With counter at zero, the key detail wins over the key primary, the reverse of the order in
	 * hasAnyKeyDetail; both are returned as KeyEntry, and the result is null when neither is
	 * attached.
	 */
	public KeyEntry findKeyPrimary()
	{
		int a = DocumentNode.counter;

		boolean r = false;
		
		r = this.hasKeyDetail();
		
		if(a==0)
		{
			if(r)
			{
				return this.keyDetail;
			}
			
			r = this.hasKeyPrimary();
		}			
		
		if(r)
		{			
			return this.keyPrimary;
		}

		return null;
	}
	
	public boolean hasReferenceInfo()
	{
		if(this.referenceInfo != null) return true;
		
		return false;
	}	
	
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Changing validity drops the signature and both transport containers, so results from an
	 * earlier state never survive it.
	 */
	public void setValid(boolean valid)
	{
		this.valid = valid;
		this.signature = null;
		this.transportData = null;
		this.transportDataSent = null;
	}

	/**
	 * Each attach method overwrites the owner and its own model object but keeps the others, so
	 * one node can hold an element, key info and signature source at once, and the find methods
	 * choose among them.
	 */
	public void attachSignatureSource(OwnerDocument owner, SignatureSource signatureSource)
	{
		this.signatureSource = signatureSource;
		this.owner = owner;
	}
	
	public void attachKeyInfo(OwnerDocument owner, KeyInfo keyInfo)
	{
		this.keyInfo = keyInfo;
		this.owner = owner;
	}
	
	public void attachElement(OwnerDocument owner, XmlElement elementNode)
	{
		this.label = elementNode;
		this.owner = owner;
	}	
	
	/**
	 * Leaves referenceInfo as it was; the WithReference variant replaces it too.
	 */
	public void attachEncryptionInfo(EncryptionData encryptionData, EncryptionInfo encryptionInfo)
	{
		this.encryptionInfo = encryptionInfo;
		this.encryptionData = encryptionData;
	}
	
	public void attachEncryptionInfoWithReference(EncryptionData encryptionData, EncryptionInfo encryptionInfo, ReferenceInfo referenceInfo)
	{
		this.encryptionInfo = encryptionInfo;
		this.encryptionData = encryptionData;
		this.referenceInfo = referenceInfo;
	}
	
	public OwnerDocument getOwner()
	{
		return owner;
	}

	public void setOwner(OwnerDocument owner)
	{
		this.owner = owner;
	}

	public XmlElement getElement()
	{
		return label;
	}

	public void setElement(XmlElement label)
	{
		this.label = label;
	}
	
	/**
	 * Both key attach methods write the same keyInfoTag, so attaching the second replaces the tag
	 * from the first.
	 */
	public void attachKeyPrimary(KeyInfoTag keyInfoTag, KeyPrimary keyPrimary)
	{
		this.keyPrimary = keyPrimary;
		this.keyInfoTag = keyInfoTag;
	}
	
	public void attachKeyDetail(KeyInfoTag keyInfoTag, KeyDetail keyDetail)
	{
		this.keyDetail = keyDetail;
		this.keyInfoTag = keyInfoTag;
	}	

	public DocumentNode()
	{
		super();
	}

	/**
	 * This is the only constructor that changes the shared counter.
	 */
	public DocumentNode(Object userObject, boolean allowChildren)
	{
		super(userObject, allowChildren);
		
		if(TaskProcessor.controlFlag != 0)
		{
			DocumentNode.counter++;
		}
	}

	public DocumentNode(Object userObject)
	{
		super(userObject);
	}
	

	public ReferenceInfo getReferenceInfo()
	{
		return referenceInfo;
	}

	public void setReferenceInfo(ReferenceInfo referenceInfo)
	{
		this.referenceInfo = referenceInfo;
	}

	public EncryptionData getEncryptionData()
	{
		return encryptionData;
	}

	public void setEncryptionData(EncryptionData encryptionData)
	{
		this.encryptionData = encryptionData;
	}

	public EncryptionInfo getEncryptionInfo()
	{
		return encryptionInfo;
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo)
	{
		this.encryptionInfo = encryptionInfo;
	}

	public SignatureWrapper getSignature()
	{
		return this.signature;
	}
	
	public void setSignature(SignatureWrapper signature)
	{
		this.signature = signature;
	}

	/**
	 * The send container is kept in transportData and the receive container in transportDataSent.
	 */
	public DataContainer getSendTransport()
	{
		return this.transportData;
	}
	
	public void setSendTransport(DataContainer transportData)
	{
		this.transportData = transportData;
	}

	public DataContainer getReceiveTransport()
	{
		return this.transportDataSent;
	}
	
	public void setReceiveTransport(DataContainer transportDataSent)
	{
		this.transportDataSent = transportDataSent;
	}

	/**
	 * Key info and the signature source have getters only and are set through the attach methods.
	 */
	public KeyInfo getKeyInfo()
	{
		return keyInfo;
	}

	public SignatureSource getSignatureSource()
	{
		return signatureSource;
	}

	public KeyPrimary getKeyPrimary()
	{
		return keyPrimary;
	}	
	
	/**
	 * Setting keyPrimary or keyDetail directly leaves keyInfoTag unchanged, unlike the attach
	 * methods.
	 */
	public void setKeyPrimary(KeyPrimary v)
	{
		this.keyPrimary = v;
	}
	
	
	public KeyDetail getKeyDetail()
	{
		return keyDetail;
	}
	
	public void setKeyDetail(KeyDetail v)
	{
		this.keyDetail = v;
	}	
	
	public KeyInfoTag getKeyInfoTag()
	{
		return keyInfoTag;
	}	
	
	public void setKeyInfoTag(KeyInfoTag v)
	{
		this.keyInfoTag = v;
	}	
}
