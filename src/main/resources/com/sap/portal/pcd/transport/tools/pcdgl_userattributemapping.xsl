<?xml version="1.0" encoding="UTF-8"?>
<!-- Default stylesheet of EptPcdGlObjectTransformer: copies the XmlStructure of a PCD GL EPT
     unchanged, except that every user attribute is set to the parameter new_user. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="new_user" select="'SAP'"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@user">
    <xsl:attribute name="user"><xsl:value-of select="$new_user"/></xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
