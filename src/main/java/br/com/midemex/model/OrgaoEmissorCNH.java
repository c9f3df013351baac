package br.com.midemex.model;

/**
 * Holds an OrgaoEmissorCNH record whose code, unlike the int codes of the other builders here, is
 * a String. Both values are set through OrgaoEmissorCNHBuilder's chained setters and copied into a
 * new instance by build.
 */
public class OrgaoEmissorCNH {

    private String cdOrgaoEmissorCNH;
    private String dsOrgaoEmissorCNH;

    public String getCdOrgaoEmissorCNH() {
        return cdOrgaoEmissorCNH;
    }

    public String getDsOrgaoEmissorCNH() {
        return dsOrgaoEmissorCNH;
    }

    public static class OrgaoEmissorCNHBuilder {

        private String cdOrgaoEmissorCNH;
        private String dsOrgaoEmissorCNH;

        public static OrgaoEmissorCNHBuilder builder() {
            return new OrgaoEmissorCNHBuilder();
        }

        /**
         * Unset fields come through as null, including the code.
         */
        public OrgaoEmissorCNH build() {
            OrgaoEmissorCNH cnh = new OrgaoEmissorCNH();
            cnh.cdOrgaoEmissorCNH = this.cdOrgaoEmissorCNH;
            cnh.dsOrgaoEmissorCNH = this.dsOrgaoEmissorCNH;
            return cnh;
        }

        public OrgaoEmissorCNHBuilder setCdOrgaoEmissorCNH(String cdOrgaoEmissorCNH) {
            this.cdOrgaoEmissorCNH = cdOrgaoEmissorCNH;
            return this;
        }

        public OrgaoEmissorCNHBuilder setDsOrgaoEmissorCNH(String dsOrgaoEmissorCNH) {
            this.dsOrgaoEmissorCNH = dsOrgaoEmissorCNH;
            return this;
        }
    }


}
