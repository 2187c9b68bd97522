<?xml version="1.0" encoding="UTF-8"?>
<!-- Zamienia schemat eArchiwum.xsd na listę definicji formularzy metadanych (pl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/xs:schema">
    <forms>
      <xsl:for-each select="xs:complexType">
        <form name="{@name}" displayName="{xs:annotation/xs:documentation[@xml:lang='pl']}">
          <xsl:for-each select=".//xs:element">
            <field name="{@name}" type="{@type}" displayName="{xs:annotation/xs:documentation[@xml:lang='pl']}" helpText="{xs:annotation/xs:documentation[@xml:lang='pl']}"/>
          </xsl:for-each>
        </form>
      </xsl:for-each>
    </forms>
  </xsl:template>
</xsl:stylesheet>
