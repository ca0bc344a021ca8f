/*
 * Pairs an image with a two-dimensional boolean mask, storing both references exactly as passed
 * in.
 */
package AlteVex;

import java.awt.Image;

class C_MaskAssociation
{
    public         Image   oImg;
    public         boolean[][] abImgMask;

    public C_MaskAssociation(Image     i_oImg,
                             boolean[][]  i_abImgMask)
    {
        oImg        = i_oImg;
        abImgMask   = i_abImgMask;
    }

}
