<?xml version="1.0" encoding="UTF-8"?>
<!-- Zamienia schemat eArchiwum.xsd na listę definicji formularzy metadanych (pl): dla każdego typu
     dokumentu pola typu bazowego, potem własne. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:key name="type" match="xs:complexType" use="@name"/>
  <xsl:template match="/xs:schema">
    <forms>
      <xsl:for-each select="xs:complexType[xs:sequence or xs:complexContent]">
        <form name="{@name}" displayName="{xs:annotation/xs:documentation[@xml:lang='pl']}">
          <xsl:apply-templates select="key('type', xs:complexContent/xs:extension/@base)/xs:sequence/xs:element"/>
          <xsl:apply-templates select="xs:sequence/xs:element | xs:complexContent/xs:extension/xs:sequence/xs:element"/>
        </form>
      </xsl:for-each>
    </forms>
  </xsl:template>
  <xsl:template match="xs:element">
    <field name="{@name}" type="{@type}" displayName="{xs:annotation/xs:documentation[@xml:lang='pl']}" helpText="{xs:annotation/xs:documentation[@xml:lang='pl']}"/>
  </xsl:template>
</xsl:stylesheet>
