<?xml version="1.0" encoding="UTF-8"?>
<!-- Post-processes the schema that JAXB generates from the definition classes (SchemaGenerator):
     sets the schema's version and imports the rx-types schema; everything else is copied. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xs="http://www.w3.org/2001/XMLSchema">
  <xsl:param name="rx-namespace"/>
  <xsl:param name="rx-types-namespace"/>
  <xsl:param name="rx-types-schema-location"/>

  <xsl:template match="/xs:schema">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="version">
        <xsl:value-of select="substring-after($rx-namespace, 'rx-')"/>
      </xsl:attribute>
      <xs:import namespace="{$rx-types-namespace}" schemaLocation="{$rx-types-schema-location}"/>
      <xsl:apply-templates select="node()[not(self::xs:import[@namespace = $rx-types-namespace])]"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
