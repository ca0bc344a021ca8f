/*
 * Holds a map's grid file, tileset name, tile size, width and height.
 */
package AlteVex;

class S_MapHeader
{
	public String szGridfile;
	public String szTileset;
	public int iTileSize;
	public int iWidth;
	public int iHeight;
}
