/*
 * Binds the native ndspaef library through JNA, with each method mapping by name to a native
 * function reached through INSTANCE. The effectRespCurv_* calls share an opaque handle from
 * effectRespCurv_create; it must be passed to each later call and released once by
 * effectRespCurv_destroy, while the ndsp_* calls take no such handle. Values mostly come back
 * through caller-supplied Pointer, array or Structure arguments, and the callback types declared
 * here let native code call into Java.
 */
package com.sz.ndspaef.effect;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface JNAEffectRespCurv extends Library
{

    interface CB extends Callback{
         public void invoke(int Enable,tSwcFuncResult.ByReference result);
    }

    /**
     * Stored in tNdspComConfig.writeCB and handed to native code by ndsp_open; its int result goes
     * back to the native caller.
     */
    interface com_write_fptr extends Callback {
        int invoke(Pointer pInfo, Pointer ctx, int data_len);
    }


    /**
     * Declared with the stdcall convention, unlike the other two callbacks. JNA uses its only
     * method whatever its name and turns the native string argument into preset_name.
     */
    interface preset_write_fptr extends StdCallLibrary.StdCallCallback {
        public void preset_write(String preset_name, int rev);
    }
String JNA_LIBRARY_NAME = "ndspaef";

    /**
     * Loaded when the interface is first initialized. If the library can't be found, that access
     * throws instead of yielding null, while a single missing function fails only when its method
     * is called.
     */
    JNAEffectRespCurv INSTANCE = Native.loadLibrary(JNA_LIBRARY_NAME, JNAEffectRespCurv.class);


    /**
     * Returns the opaque handle that each other effectRespCurv_* call expects, until
     * effectRespCurv_destroy releases it.
     */
    Pointer effectRespCurv_create(int hz_cnt, int line_cnt, int band_cnt, int node_cnt);


    /**
     * JNA copies freqs to native memory for the call; len is passed separately and must not exceed
     * freqs.length.
     */
    int effectRespCurv_update_freqs(Pointer p, float[] freqs, int len);


    int effectRespCurv_set_bqf(Pointer p, int idx, int type, int enable, float fc, float gain, float q);


    int effectRespCurv_set_eq_enable(Pointer p, int idx);


    int effectRespCurv_nodeDisable_showbypass(Pointer p, int curv_id);


    int effectRespCurv_set_bqf_enable(Pointer p, int curv_id, int enable);


    int effectRespCurv_set_xover(Pointer p, int idx, int type, int func, int slope, float fc, int enable);


    int effectRespCurv_set_xover_enable(Pointer p, int idx, int enable);


    int effectRespCurv_set_xZone(Pointer p, float xmin, float xmax);

    /**
     * Native code writes into db and no length is passed, so the caller must size the array first.
     * JNA copies the values back into it after the call; get_line and get_nodeline work the same
     * way.
     */
    int effectRespCurv_get_axisX(Pointer p, float[] db);

    int effectRespCurv_get_line(Pointer p, float[] db);

    int effectRespCurv_get_nodeline(Pointer p, int curv_id, float[] db);


    int effectRespCurv_ChangeViewMode(Pointer p, int nViewMode);


    int effectRespCurv_add_bqf(Pointer p, int idx);




    int effectRespCurv_add_xover(Pointer p, int idx);


    /**
     * After this call the Pointer is dangling and must not be passed to any other call.
     */
    void effectRespCurv_destroy(Pointer p);

    /**
     * No buffer length is passed here or in the two calls below, so v must be large enough
     * beforehand, and the caller decodes the returned bytes itself.
     */
    int ndsp_dev_get_version(byte[] v);


    int ndsp_dev_get_type(byte[] type);


    int ndsp_dev_get_mcu_version(byte[] type);

    /**
     * JNA writes com_cb to native memory before the call; keep the config and its writeCB
     * referenced while native code may still use them.
     */
    int ndsp_open(String comid, int type, tNdspComConfig.ByReference com_cb);

    int ndsp_dev_link(int type, int port);


    int ndsp_close();


    int ndsp_check_wifiap(Pointer wifistatus, Pointer apstatus);


    int ndsp_com_send_data(Pointer data, int len);

    int ndsp_dev_preset_save(int idx, String name);


    int ndsp_dev_preset_load(int idx);


    int ndsp_dev_preset_rename(int idx, String name);


    int ndsp_dev_preset_del(int idx);


    int ndsp_dev_sys_set_factory();


    int ndsp_dev_get_preset_list(Pointer[] name_Link_list);


    int ndsp_dev_get_current_preset();


    int ndsp_client_scence_save(preset_write_fptr callback);

    int ndsp_client_wholeScence_save(preset_write_fptr callback);


    int ndsp_client_scence_load(String schenceStr, int len);

    int ndsp_client_wholeScence_load(String schenceStr, int len);

    int ndsp_dev_sys_set_startup_delay(int val, int enable);


    /**
     * val and enable are output arguments that must point to caller-allocated memory, such as JNA
     * Memory, read after the call returns. The other Pointer getters follow the same pattern.
     */
    int ndsp_dev_sys_get_startup_delay(Pointer val, Pointer enable);


    int ndsp_dev_sys_set_shutdown_delay(int val, int enable);


    int ndsp_dev_sys_get_shutdown_delay(Pointer val, Pointer enable);


    int ndsp_dev_sys_set_input_source(int Input_Source);


    int ndsp_dev_sys_get_input_source(Pointer Input_Source);


    int ndsp_dev_sys_set_mix_source(int mixer);


    int ndsp_dev_sys_get_mix_source(Pointer Input_Source);


    int ndsp_dev_sys_set_default_source(int Input_Source);


    int ndsp_dev_sys_get_default_source(Pointer Input_Source);

    int ndsp_dev_sys_set_subwoofer_volume_linear(int volume,int mute);

    int ndsp_dev_sys_get_subwoofer_volume_linear(Pointer volume,Pointer mute);


    int ndsp_dev_sys_set_main_volume(float volume, int mute);

    int ndsp_dev_sys_get_main_volume(Pointer volume, Pointer mute);

    int ndsp_dev_sys_set_main_volume_linear(int volume, int mute);

    int ndsp_dev_sys_get_main_volume_linear(Pointer volume, Pointer mute);

    int ndsp_dev_sys_set_mainSource_attenuation(int volume);

    int ndsp_dev_sys_get_mainSource_attenuation(Pointer volume);




    int ndsp_dev_sys_set_powersave(int enable, int delayin100ms);


    int ndsp_dev_sys_get_powersave(Pointer enable, Pointer delayin100ms);


    int ndsp_dev_sys_set_noisegate(int enable);


    int ndsp_dev_sys_get_noisegate(Pointer enable);


    int ndsp_dev_sys_set_inupt_volume(int index, int inputlevel);


    int ndsp_dev_sys_get_inupt_volume(int index, Pointer inputlevel);


    int ndsp_get_product_mainChannels(Pointer outChannels, Pointer pCh);


    int ndsp_get_matrix(int in, int out, int inputmode, Pointer pGain, Pointer pMute);
    /**
     * Unlike ndsp_get_matrix, results land in Java int arrays that JNA copies back after the call;
     * only outnum accompanies them.
     */
    int ndsp_get_matrix_oneline(int in,int outnum,int gain[],int mute[]);

    int ndsp_voiceEnhance_set(int enable);


    int ndsp_voiceEnhance_get(Pointer enable);


    int ndsp_carback_set(int source, int mode);


    int ndsp_carback_get(Pointer source, Pointer mode);


    int ndsp_output_joint_set(int mode);


    int ndsp_output_joint_get(Pointer mode);


    int ndsp_output_joint_copy(int source, int DestOutput);


    int ndsp_set_matrix(int in, int out, int inputmode, int ChName, int gain);


    int ndsp_audio_output_eq_set_type(int output, int eq_type);


    int ndsp_audio_output_eq_get_type(int output, Pointer eq_type);


    int ndsp_audio_output_eq_set_enable(int output, int eqtype);


    int ndsp_audio_output_speaker_clear();




    void ndsp_dev_get_process(Pointer process,Pointer status);
    int ndsp_get_srate();
    int ndsp_audio_output_hpf_set(int output, int type, int slope, float freq, int enable);

    int ndsp_audio_output_hpf_get(int output, Pointer type, Pointer slope, Pointer freq, Pointer enable);

    int ndsp_audio_output_lpf_set(int output, int type, int slope, float freq, int enable);

    int ndsp_audio_output_lpf_get(int output, Pointer type, Pointer slope, Pointer freq, Pointer enable);

    int ndsp_audio_output_speaker_reset();

    int ndsp_audio_output_speaker_set(int output, int speakerType, int speakerBand);

    int ndsp_audio_output_speaker_get(int output, Pointer speakerType, Pointer speakerBand);

    int ndsp_audio_output_gain_set(int output, int gainType, float gain, int enable);

    int ndsp_audio_output_gain_get(int output, Pointer gain, Pointer enable, Pointer gainLimit);

    int ndsp_audio_output_gain_set_linear(int output, int gainType, int gain, int enable);

    int ndsp_audio_output_gain_get_linear(int output, Pointer gain, Pointer enable, Pointer gainLimit);

    int ndsp_audio_output_delay_set(int output, float delay);

    int ndsp_audio_output_delay_get(int output, Pointer delay);

    int ndsp_audio_output_phase_set(int output, float phase);

    int ndsp_audio_output_phase_get(int output, Pointer phase);

    int ndsp_audio_music_effect_set(int eq_type);

    int ndsp_audio_music_effect_get(Pointer eq_type);

    int ndsp_audio_tone_set(int toneType, float gain);

    int ndsp_audio_tone_get(int toneType, Pointer gain);

    int ndsp_audio_output_eq_get_enable(int output, Pointer enable);

    int ndsp_encryption_set(String Oldpassword, int enable);
    int ndsp_encryption_get(Pointer enable);
    /**
     * JNA writes func before the call and reads it back afterwards, so its fields hold the native
     * values on return.
     */
    int ndsp_swc_getFunc(int key_id, tSwcElem.ByReference func);
    int ndsp_swc_setFunc(int key_id, int func, int flag);
    /**
     * The CB object must stay strongly referenced for as long as reports may arrive; if it is
     * collected, JNA's native stub for it goes away.
     */
    int ndsp_set_devReport_callback(CB callback);
    int ndsp_swc_set(int hasStudy);
    /**
     * Reads back the whole tSWC, including its inline tSwcElem array, after the call.
     */
    int ndsp_swc_get_all(tSWC.ByReference swc);
    int ndsp_get_udisk();
    int ndsp_audio_output_eq_recovery(int output);

    int ndsp_audio_output_eq_reset(int output);

    int ndsp_audio_output_eq_set_bqf(int output, int eq_type, int bqf_id, int pass, float freqHZ, float gain, float q);

    int ndsp_audio_output_eq_get_bqf(int output, int bqf_id, Pointer type, Pointer pass, Pointer freqHZ, Pointer gain,Pointer q);

    int ndsp_CB_test();
}
