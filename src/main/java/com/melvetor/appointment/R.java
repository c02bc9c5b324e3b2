package com.melvetor.appointment;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_image1=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int TextView01=0x7f070004;
        public static final int TextView02=0x7f070009;
        public static final int btApprove=0x7f070024;
        public static final int btCancel=0x7f070026;
        public static final int btCreateNewApp=0x7f07001c;
        public static final int btLogin=0x7f07000d;
        public static final int btLogout=0x7f070016;
        public static final int btMap=0x7f070022;
        public static final int btNewAppointment=0x7f070011;
        public static final int btPending=0x7f070012;
        public static final int btReceivedAppointment=0x7f070013;
        public static final int btRegister=0x7f07000e;
        public static final int btRegisterReg=0x7f070020;
        public static final int btReject=0x7f070025;
        public static final int btSentAppointment=0x7f070014;
        public static final int btSetting=0x7f070015;
        public static final int btUndo=0x7f070023;
        public static final int btnMaps=0x7f070006;
        public static final int btpickDate=0x7f07001a;
        public static final int btpickTime=0x7f070018;
        public static final int editEmailReg=0x7f07001e;
        public static final int edtDesc=0x7f070003;
        public static final int edtEmail=0x7f07000b;
        public static final int edtEmailNewApp=0x7f07001b;
        public static final int edtFrom=0x7f070001;
        public static final int edtLocation=0x7f070005;
        public static final int edtNameReg=0x7f07001d;
        public static final int edtPasswordLogin=0x7f07000c;
        public static final int edtPasswordReg=0x7f07001f;
        public static final int edtStatus=0x7f07000a;
        public static final int edtTimeDate=0x7f070008;
        public static final int listViewAppointment=0x7f070021;
        public static final int notification=0x7f070027;
        public static final int progressBar1=0x7f07000f;
        public static final int textView1=0x7f070000;
        public static final int textView2=0x7f070002;
        public static final int textView3=0x7f070007;
        public static final int txtDateView=0x7f070019;
        public static final int txtTimeView=0x7f070017;
        public static final int txtWelcome=0x7f070010;
    }
    public static final class layout {
        public static final int appointment_details_layout=0x7f030000;
        public static final int login_layout=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_menu=0x7f030003;
        public static final int new_appointment=0x7f030004;
        public static final int register_layout=0x7f030005;
        public static final int view_appointment=0x7f030006;
        public static final int view_pending=0x7f030007;
        public static final int view_pending_details=0x7f030008;
        public static final int view_sent_appointment=0x7f030009;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int AppoinmentDetailsDesc=0x7f050003;
        public static final int AppoinmentDetailsLocation=0x7f050004;
        public static final int AppointmentDetailsDateTime=0x7f050005;
        public static final int ButtonLogin=0x7f050007;
        public static final int ButtonLogout=0x7f05000b;
        public static final int ButtonMap=0x7f050006;
        public static final int ButtonNewAppointment=0x7f05000c;
        public static final int ButtonPending=0x7f05000d;
        public static final int ButtonPickDate=0x7f050014;
        public static final int ButtonPickTime=0x7f050013;
        public static final int ButtonReceivedAppointment=0x7f05000e;
        public static final int ButtonRegister=0x7f050008;
        public static final int ButtonSend=0x7f050015;
        public static final int ButtonSentAppointments=0x7f05000f;
        public static final int ButtonSetting=0x7f050019;
        public static final int HintEditTextDescription=0x7f050016;
        public static final int HintEditTextEmail=0x7f050018;
        public static final int HintEditTextEnterEmail=0x7f050009;
        public static final int HintEditTextEnterPassword=0x7f05000a;
        public static final int HintEditTextLocation=0x7f050017;
        public static final int TextDate=0x7f050012;
        public static final int TextTime=0x7f050011;
        public static final int app_name=0x7f050001;
        public static final int appointmentDetailsFrom=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int statusText=0x7f05001a;
        public static final int welcomeString=0x7f050010;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
