/*
 * Lets the user view and change the stored service address. On open, the edit box shows the
 * address from the "now_user_sp" preferences. Confirm saves a non-blank, trimmed address and
 * closes the page. Cancel closes it without saving.
 */
package com.velriria.inanming.IP_Port;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velriria.inanming.R;
import com.velriria.inanming.utils.SPUtils;

/**
 * 服务地址设置页面：显示已保存的地址，保存新地址，页面从保存的地址加载
 */
public class Login_IP_Port_Diolog extends Activity {

    private SPUtils sp;
    private EditText ip_port_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_port_dialog);
        // Same preferences file name that MyApplication uses, so both read and write the same
        // stored address.
        sp = new SPUtils(this, "now_user_sp");
        ip_port_edit = (EditText) findViewById(R.id.ip_port_edit);
        ip_port_edit.setText(sp.getIPPort());
        findViewById(R.id.ip_port_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means whitespace-only input counts as empty. The saved value carries no
                // surrounding spaces.
                String ipPort = ip_port_edit.getText().toString().trim();
                if (ipPort.length() == 0) {
                    Toast.makeText(Login_IP_Port_Diolog.this, "服务地址不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is checked here, so any non-empty text is stored as the address.
                sp.setIPPort(ipPort);
                Toast.makeText(Login_IP_Port_Diolog.this, "服务地址已保存", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.ip_port_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
