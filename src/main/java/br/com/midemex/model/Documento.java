/*
 * Carries one document's data: its number, code, issue and expiry dates as strings, the parents'
 * names, and its image in up to three forms, an Android Bitmap, a byte array with a MIME type, and
 * a file path. A Documento is created only through DocumentoBuilder, whose build() copies all
 * eleven fields; the class offers getters but no setters. Cnh, DadoAdicional and
 * DadoCadastroUsuario each hold one as a field.
 */
package br.com.midemex.model;

import android.graphics.Bitmap;

/**
 * Esta classe contem os dados de algum documento.
 */
public class Documento
{
    /**
     * Kept as free text; nothing in this class reads or checks it.
     */
    private String action;
    private Bitmap bitmapDocumento;
    /**
     * Primitive int, so an unset code reads as 0.
     */
    private int cdDocumento;
    private String dataEmissao;
    private String dataValidade;
    private byte[] imgDocumento;
    private String mimeType;
    private String nomeMae;
    private String nomePai;
    private String nrDocumento;
    private String pathDocumento;

    public String getAction()
    {
        return action;
    }

    public Bitmap getBitmapDocumento()
    {
        return bitmapDocumento;
    }

    public int getCdDocumento()
    {
        return cdDocumento;
    }

    public String getDataEmissao()
    {
        return dataEmissao;
    }

    public String getDataValidade()
    {
        return dataValidade;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this Documento's
     * image bytes.
     */
    public byte[] getImgDocumento()
    {
        return imgDocumento;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getNomeMae()
    {
        return nomeMae;
    }

    public String getNomePai()
    {
        return nomePai;
    }

    public String getNrDocumento()
    {
        return nrDocumento;
    }

    public String getPathDocumento()
    {
        return pathDocumento;
    }

    public static class DocumentoBuilder
    {
        private String action;
        private Bitmap bitmapDocumento;
        private int cdDocumento;
        private String dataEmissao;
        private String dataValidade;
        private String nomeMae;
        private String nomePai;
        private String nrDocumento;
        private String pathDocumento;
        private byte[] imgDocumento;
        private String mimeType;


        public static DocumentoBuilder builder()
        {
            return new DocumentoBuilder();
        }

        /**
         * The byte array and Bitmap are assigned by reference, so the builder, the caller who
         * supplied them and every Documento built from this builder share the same objects.
         */
        public Documento build()
        {
            Documento documentoO = new Documento();

            documentoO.nrDocumento = nrDocumento;
            documentoO.imgDocumento = imgDocumento;
            documentoO.action = action;
            documentoO.pathDocumento = pathDocumento;
            documentoO.dataEmissao = dataEmissao;
            documentoO.dataValidade = dataValidade;
            documentoO.bitmapDocumento = bitmapDocumento;
            documentoO.cdDocumento = cdDocumento;
            documentoO.nomeMae = nomeMae;
            documentoO.nomePai = nomePai;
            documentoO.mimeType = mimeType;


            return documentoO;
        }

        public DocumentoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public DocumentoBuilder setBitmapDocumento(Bitmap bitmapDocumento)
        {
            this.bitmapDocumento = bitmapDocumento;
            return this;
        }

        /**
         * Stored as given; 0 is also what an unset code reads as.
         */
        public DocumentoBuilder setCdDocumento(int cdDocumento)
        {
            this.cdDocumento = cdDocumento;
            return this;
        }

        public DocumentoBuilder setDataEmissao(String dataEmissao)
        {
            this.dataEmissao = dataEmissao;
            return this;
        }

        public DocumentoBuilder setDataValidade(String dataValidade)
        {
            this.dataValidade = dataValidade;
            return this;
        }

        /**
         * Set independently of the MIME type: nothing here ties these bytes to the value given to
         * setMimeType.
         */
        public DocumentoBuilder setImgDocumento(byte[] imgDocumento)
        {
            this.imgDocumento = imgDocumento;
            return this;
        }

        public DocumentoBuilder setMimeType(String mimeType)
        {
            this.mimeType = mimeType;
            return this;
        }

        public DocumentoBuilder setNomeMae(String nomeMae)
        {
            this.nomeMae = nomeMae;
            return this;
        }

        public DocumentoBuilder setNomePai(String nomePai)
        {
            this.nomePai = nomePai;
            return this;
        }

        public DocumentoBuilder setNrDocumento(String nrDocumento)
        {
            this.nrDocumento = nrDocumento;
            return this;
        }

        public DocumentoBuilder setPathDocumento(String pathDocumento)
        {
            this.pathDocumento = pathDocumento;
            return this;
        }
    }

}
